/*
 * Builds a fresh CountDownTimer on each start from the current duration and interval, which
 * default to 60 s ticking every 1 s. getCountDownTimer returns a new instance on every call, so
 * only timers started from the same instance replace each other.
 */
package com.fenrozo.smartwatch.app.utils

import android.os.CountDownTimer

/** 可配置时长与间隔的倒计时；[start] 时按当前设置新建计时器并取消上一个。 */
class CountDownTimerUtils private constructor() {
    private var millisInFuture = 60_000L
    private var countDownInterval = 1_000L
    private var timer: CountDownTimer? = null

    fun setMillisInFuture(millis: Long) {
        millisInFuture = millis
    }

    fun setCountDownInterval(interval: Long) {
        countDownInterval = interval
    }

    fun start() {
        timer?.cancel()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {}
        }.start()
    }

    companion object {
        @JvmStatic
        fun getCountDownTimer(): CountDownTimerUtils = CountDownTimerUtils()
    }
}
