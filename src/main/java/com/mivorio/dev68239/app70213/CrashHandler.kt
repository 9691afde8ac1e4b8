/*
 * Records the latest uncaught exception in private shared preferences, then passes it on to the
 * handler that was the default before. init installs a new instance for the whole process.
 * getLastCrash and clearLastCrash read and remove the stored text through the same preferences
 * file and key, so they work without an installed handler.
 */
package com.mivorio.dev68239.app70213

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CrashHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    
    /**
     * Read at construction, which in init happens before the replacement, so this holds the
     * previous handler or null.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val preferences: SharedPreferences = context.getSharedPreferences("crash_logs", Context.MODE_PRIVATE)

    companion object {
        fun init(context: Context) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(context))
        }
        
        fun getLastCrash(context: Context): String? {
            val prefs = context.getSharedPreferences("crash_logs", Context.MODE_PRIVATE)
            // Null when no crash has been stored or the stored one was cleared.
            return prefs.getString("last_crash", null)
        }
        
        fun clearLastCrash(context: Context) {
            val prefs = context.getSharedPreferences("crash_logs", Context.MODE_PRIVATE)
            // apply writes asynchronously, but a read right after this still sees the removal in
            // memory.
            prefs.edit().remove("last_crash").apply()
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // Spremi crash info
            val stackTrace = StringWriter().also {
                // printStackTrace includes the cause chain, so nested exceptions appear in the
                // stored text.
                throwable.printStackTrace(PrintWriter(it))
            }.toString()

            val crashInfo = """
                Vrijeme: ${SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale("hr")).format(Date())}
                Thread: ${thread.name}
                Greška: ${throwable.message}
                
                Stack trace:
                $stackTrace
                
                Device info:
                Model: ${Build.MODEL}
                Android version: ${Build.VERSION.RELEASE}
                App version: ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}
            """.trimIndent()


            // Spremi u SharedPreferences
            preferences.edit().apply {
                // Each crash overwrites the previous one, so only the most recent is kept. It is
                // written at once: the default handler below ends the process.
                putString("last_crash", crashInfo)
                commit()
            }

        } catch (e: Exception) {
            // A failure while building or saving the report still falls through to the previous
            // handler.
            e.printStackTrace()
        }

        // Pozovi default handler
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
