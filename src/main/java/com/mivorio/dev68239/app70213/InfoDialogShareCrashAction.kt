/*
 * Shares the captured crash text as plain text through the system app chooser, with a fixed
 * subject line.
 */
package com.mivorio.dev68239.app70213

import android.content.Context
import android.content.Intent

// Opens a chooser to share the given crash report text.
internal class InfoDialogShareCrashAction(
    private val context: Context,
    private val lastCrash: String
) : () -> Unit {
    override fun invoke() {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, lastCrash)
            putExtra(Intent.EXTRA_SUBJECT, "Primjer FM - Izvještaj o grešci")
            type = "text/plain"
        }
        // The chooser makes the user pick the target app each time rather than a saved default.
        context.startActivity(Intent.createChooser(shareIntent, "Podijeli izvještaj o grešci"))
    }
}
