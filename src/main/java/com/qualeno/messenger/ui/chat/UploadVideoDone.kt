/*
 * Ends a video send by clearing the soft tip, then calling onSent.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal fun uploadVideoDone(
    onSent: () -> Unit,
    softTip: MutableState<String?>,
) {
    setSoftTip(softTip, null)
    onSent()
}
