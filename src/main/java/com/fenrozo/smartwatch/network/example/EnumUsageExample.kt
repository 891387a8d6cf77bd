/*
 * Shows, through console output only, how the three enums supply request codes and how their
 * fromCode and fromDescription lookups resolve values. validateParams chains the three lookups and
 * stops at the first unknown code. Nothing here calls the network.
 */
package com.fenrozo.smartwatch.network.example

import com.fenrozo.smartwatch.network.enums.GenderEnum
import com.fenrozo.smartwatch.network.enums.SocialSourceEnum
import com.fenrozo.smartwatch.network.enums.UserTypeEnum

/**
 * 枚举使用示例
 */
class EnumUsageExample {

    /**
     * 使用枚举构建第三方登录参数
     */
    fun buildSocialLoginParams() {
        // 微信登录参数
        val wechatParams = mapOf(
            "uid" to "wx_union_id_123456",
            "socialSource" to SocialSourceEnum.WECHAT.code, // "1"
            "nickname" to "微信用户",
            "sex" to GenderEnum.MALE.code, // 1
            "type" to UserTypeEnum.OVERSEAS.code, // 1
            "avatar" to "https://example.com/avatar.jpg"
        )
        
        // The map mixes a String socialSource with Int sex and type values, so Kotlin infers
        // Map<String, Any>, and printing uses each value's toString.
        println("微信登录参数: $wechatParams")
        
        // QQ登录参数
        val qqParams = mapOf(
            "uid" to "qq_user_id_789012",
            "socialSource" to SocialSourceEnum.QQ.code, // "2"
            "nickname" to "QQ用户",
            "sex" to GenderEnum.FEMALE.code, // 2
            "type" to UserTypeEnum.DOMESTIC.code, // 0
            "avatar" to "https://example.com/qq_avatar.jpg"
        )
        
        // DOMESTIC.code is 0, so this map's type is 0, while the WeChat map used OVERSEAS with 1.
        println("QQ登录参数: $qqParams")
    }

    /**
     * 使用性别枚举
     */
    fun genderExample() {
        val gender = GenderEnum.MALE
        println("男性性别代码: ${gender.code}, 描述: ${gender.description}")
        
        // 根据代码获取枚举
        val genderFromCode = GenderEnum.fromCode(1)
        // fromCode(1) finds MALE, so this prints "男". An unknown code would print "null" through
        // the safe call.
        println("根据代码1获取的枚举: ${genderFromCode?.description}")
        
        // 根据描述获取枚举
        val genderFromDesc = GenderEnum.fromDescription("女")
        // "女" matches FEMALE, so the printed code is 2.
        println("根据描述'女'获取的枚举: ${genderFromDesc?.code}")
    }

    /**
     * 使用第三方登录来源枚举
     */
    fun socialSourceExample() {
        val wechat = SocialSourceEnum.WECHAT
        println("微信登录来源代码: ${wechat.code}, 描述: ${wechat.description}")
        
        // 根据代码获取枚举
        val sourceFromCode = SocialSourceEnum.fromCode("1")
        // Code "1" matches WECHAT, so its label is printed.
        println("根据代码'1'获取的枚举: ${sourceFromCode?.description}")
        
        // 根据描述获取枚举
        val sourceFromDesc = SocialSourceEnum.fromDescription("微信")
        println("根据描述'微信'获取的枚举: ${sourceFromDesc?.code}")
        
        // 遍历所有枚举值
        SocialSourceEnum.values().forEach { source ->
            println("来源: ${source.description}, 代码: ${source.code}")
        }
    }

    /**
     * 使用用户类型枚举
     */
    fun userTypeExample() {
        val overseas = UserTypeEnum.OVERSEAS
        println("海外用户类型代码: ${overseas.code}, 描述: ${overseas.description}")
        
        // 根据代码获取枚举
        val typeFromCode = UserTypeEnum.fromCode(1)
        // Code 1 resolves to OVERSEAS.
        println("根据代码1获取的枚举: ${typeFromCode?.description}")
        
        // 根据描述获取枚举
        val typeFromDesc = UserTypeEnum.fromDescription("国内")
        // "国内" resolves to DOMESTIC, so the printed code is 0.
        println("根据描述'国内'获取的枚举: ${typeFromDesc?.code}")
    }

    /**
     * 参数验证示例
     */
    fun validateParams(socialSourceCode: String, userTypeCode: Int, genderCode: Int): Boolean {
        // 验证第三方登录来源
        val socialSource = SocialSourceEnum.fromCode(socialSourceCode)
        // Checks run in the order source, then type, then gender, and only the first invalid value
        // is reported. For example, ("9", 5, 7) logs only the source error and returns false.
        if (socialSource == null) {
            println("无效的第三方登录来源代码: $socialSourceCode")
            return false
        }
        
        // 验证用户类型
        val userType = UserTypeEnum.fromCode(userTypeCode)
        if (userType == null) {
            println("无效的用户类型代码: $userTypeCode")
            return false
        }
        
        // 验证性别
        val gender = GenderEnum.fromCode(genderCode)
        if (gender == null) {
            println("无效的性别代码: $genderCode")
            return false
        }
        
        println("参数验证通过:")
        // Because each null case returned early, Kotlin smart-casts socialSource, userType and
        // gender to non-null here, so no safe calls are needed.
        println("  登录来源: ${socialSource.description}")
        println("  用户类型: ${userType.description}")
        println("  性别: ${gender.description}")
        return true
    }
}
