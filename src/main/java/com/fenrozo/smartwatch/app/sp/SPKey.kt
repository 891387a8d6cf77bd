package com.fenrozo.smartwatch.app.sp

import kotlin.annotation.AnnotationRetention

/**
 * SharedPreferences Key 标识注解
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SPKey
