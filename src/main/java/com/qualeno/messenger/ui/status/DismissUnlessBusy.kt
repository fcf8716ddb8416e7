/*
 * Wraps onDismiss so that it runs only while busy is false; while busy is true, dismiss requests
 * are ignored.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun DismissUnlessBusy(
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
): () -> Unit = {
    if (!isBusy(busy)) onDismiss()
}

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value
