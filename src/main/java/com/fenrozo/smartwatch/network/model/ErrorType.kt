package com.fenrozo.smartwatch.network.model

/**
 * 网络错误类型枚举，定义常见的网络相关错误分类
 *
 * @value NETWORK_ERROR 网络连接问题
 * @value TIMEOUT_ERROR 请求超时
 * @value PARSE_ERROR 数据解析失败
 * @value AUTH_ERROR 认证/授权失败
 * @value SERVER_ERROR 服务器返回错误
 * @value UNKNOWN_ERROR 未知错误类型
 */
enum class ErrorType { NETWORK_ERROR, TIMEOUT_ERROR, PARSE_ERROR, AUTH_ERROR, SERVER_ERROR, UNKNOWN_ERROR }
