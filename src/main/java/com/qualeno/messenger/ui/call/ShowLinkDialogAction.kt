/*
 * Builds a handler that sets showLinkDialog to true when invoked.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal fun ShowLinkDialogAction(showLinkDialog: MutableState<Boolean>): () -> Unit = {
    showLinkDialog.value = true
}
