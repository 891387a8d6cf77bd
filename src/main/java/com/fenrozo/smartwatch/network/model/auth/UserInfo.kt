package com.fenrozo.smartwatch.network.model.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 用户信息
 */
@Parcelize
data class UserInfo(
    /** 用户ID */
    val id: String,
    /** 手机号 */
    val mobile: String? = null,
    /** 邮箱 */
    val email: String? = null,
    /** 昵称 */
    val nickname: String? = null,
    /** 头像URL */
    val avatar: String? = null,
    /** 性别 */
    val sex: Int = 0,
    /** 生日 */
    val birthday: String? = null,
    /** 身高 */
    val height: Int = 0,
    /** 体重 */
    val weight: Int = 0,
    /** 目标步数 */
    val targetSteps: Int = 0,
    /** 目标睡眠 */
    val targetSleep: Int = 0,
    /** 久坐提醒 */
    val sitRemind: Int = 0,
    /** 距离单位 */
    val distanceUnit: Int = 0,
    /** 重量单位 */
    val weightUnit: Int = 0,
    /** 身高单位 */
    val heightUnit: Int = 0,
    /** 排名 */
    val ranked: String? = null,
    /** 来源 */
    val source: Int = 0,
    /** 状态 */
    val status: Int = 0,
    /** 最后登录时间 */
    val lastLogin: String? = null,
    /** 登录IP */
    val loginLoginIp: String? = null,
    /** 注册IP */
    val signUpIp: String? = null,
    /** 注册地址 */
    val signUpAddress: SignUpAddress? = null,
    /** 最近活跃日期 */
    val lastActive: String? = null,
    /** 总活跃天数 */
    val totalActiveDays: Int = 0,
    /** 创建日期 */
    val createdDate: String? = null,
    /** 创建时间 */
    val createdAt: String? = null,
    /** 更新时间 */
    val updatedAt: String? = null,
    val addr: String? = null
) : Parcelable
