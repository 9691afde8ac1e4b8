package com.mivorio.dev68239.app70213

import android.content.Context

// Clears the stored crash report, then dismisses the dialog.
internal class InfoDialogDismissAction(
    private val context: Context,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The crash report is cleared before dismissing, so it is gone even if onDismiss fails.
        CrashHandler.clearLastCrash(context)
        onDismiss()
    }
}
