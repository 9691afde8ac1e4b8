/*
 * Launches a view intent for a fixed web address from the held context.
 */
package com.mivorio.dev68239.app70213

import android.content.Context
import android.content.Intent
import android.net.Uri

// Opens the station website.
internal class InfoDialogOpenSiteAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val websiteIntent = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.primjer-fm.example"))
        // Throws ActivityNotFoundException if no app handles the link.
        context.startActivity(websiteIntent)
    }
}
