/*
 * Updates the join-code text field on each edit, storing the new text and clearing the error, info
 * and previewed link together.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CallLinkDto

/**
 * Holds only the Compose states it writes and reads none of them back.
 */
private class JoinInputChanged(
    private val joinInput: MutableState<String>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val preview: MutableState<CallLinkDto?>
) : (String) -> Unit {
    override fun invoke(it: String) {
            joinInput.value = it
                                // Editing the code invalidates whatever was previewed.
                                error.value = null; info.value = null; preview.value = null
    }
}
