/*
 * Shows a settings dialog with one switch for the automatic restart option, backed by
 * PreferencesManager. The switch starts from the stored preference, read once when this composable
 * first enters composition, and then changes only through this UI. Turning the switch off writes
 * false at once. Turning it on opens a separate confirmation alert and writes true only after the
 * user confirms. Closing the dialog hides it locally and also tells the caller through onDismiss.
 */
package com.mivorio.dev68239.app70213.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.mivorio.dev68239.app70213.util.PreferencesManager

/**
 * Every close path both hides the dialog itself and calls onDismiss, so it disappears even if the
 * caller keeps this composable in composition.
 */
@Composable
fun SettingsDialog(
    onDismiss: () -> Unit
) {
    val context: Context = LocalContext.current
    var showConfirmDialog by remember { mutableStateOf(false) }
    // remember reads the preference only on first composition, so changes to the stored value made
    // elsewhere are not picked up while this stays composed.
    var isAutoRestartEnabled by remember { mutableStateOf(PreferencesManager.INSTANCE.isAutoRestartEnabled(context)) }
    // Nothing sets this flag back to true, so once closed the dialog stays hidden until this
    // composable leaves composition and is composed again.
    var isDialogVisible by remember { mutableStateOf(true) }
    
    if (isDialogVisible) {
        Dialog(onDismissRequest = {
            isDialogVisible = false
            onDismiss()
        }) {
            Surface(
                modifier = Modifier.padding(16.dp),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surface
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = "Postavke",
                        style = MaterialTheme.typography.titleLarge
                    )
                    
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Automatsko pokretanje",
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // checked follows isAutoRestartEnabled rather than the tap, so an attempt
                        // to enable leaves the switch off until confirmed: tapping it on sets
                        // showConfirmDialog to true while the switch still shows off.
                        Switch(
                            checked = isAutoRestartEnabled,
                            onCheckedChange = { checked ->
                                if (checked) {
                                    // Show confirmation dialog
                                    showConfirmDialog = true
                                } else {
                                    // Turn off without confirmation
                                    isAutoRestartEnabled = false
                                    // The local state and the stored preference are updated
                                    // together so the switch and the saved value stay in step.
                                    PreferencesManager.INSTANCE.setAutoRestartEnabled(context, false)
                                }
                            }
                        )
                    }
                    
                    // Uses the same close path as the dialog's onDismissRequest.
                    Button(
                        onClick = {
                            isDialogVisible = false
                            onDismiss()
                        },
                        modifier = Modifier.align(Alignment.End)
                    ) {
                        Text("Zatvori")
                    }
                }
            }
        }
    }
    
    // The alert is composed outside the Dialog block, so it opens as its own window over the
    // settings dialog.
    if (showConfirmDialog) {
        // Dismissing the alert with back or an outside tap only closes it and leaves both the
        // switch and the preference unchanged.
        AlertDialog(
            onDismissRequest = {
                if (showConfirmDialog) {
                    showConfirmDialog = false
                }
            },
            title = { Text("Potvrda") },
            text = { Text("Da li ste sigurni da ≈æelite da aktivirate opciju automatskog restartovanja uredjaja pri gasenju ekrana") },
            confirmButton = {
                Button(
                    onClick = {
                        if (showConfirmDialog) {
                            // Confirmation is the only path that turns the option on, setting the
                            // state and the preference to true before the alert closes.
                            isAutoRestartEnabled = true
                            PreferencesManager.INSTANCE.setAutoRestartEnabled(context, true)
                            showConfirmDialog = false
                        }
                    }
                ) {
                    Text("Potvrdi")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        if (showConfirmDialog) {
                            // Cancel behaves like dismissal: the alert closes and the switch stays
                            // off.
                            showConfirmDialog = false
                        }
                    }
                ) {
                    Text("Otkazi")
                }
            }
        )
    }
}
