/*
 * Builds a click callback that opens the content launcher filtered to audio MIME types.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

private fun PickAudioButtonClick(launcher: ManagedActivityResultLauncher<String, Uri?>) = { launcher.launch("audio/*") }
