/*
 * Sends tagged messages to logcat by severity: ERROR goes to Log.e, WARNING to Log.w, and INFO to
 * Log.d; initialize keeps no state.
 */
package com.mivorio.dev68239.app70213.util

import android.content.Context
import android.util.Log

object StreamLogger {
    private const val TAG = "StreamLogger"
    
    enum class LogType {
        INFO, WARNING, ERROR
    }
    
    fun initialize(context: Context) {
    }
    
    fun log(message: String, type: LogType = LogType.INFO) {
        when (type) {
            LogType.ERROR -> Log.e(TAG, message)
            LogType.WARNING -> Log.w(TAG, message)
            else -> Log.d(TAG, message)
        }
    }
}
