/*
 * Callable that resets the label picked for deletion and its error message together, so no stale
 * error remains.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChatLabelDto

internal class ClearDeleteState(
    private val deleteLabel: MutableState<ChatLabelDto?>,
    private val deleteError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleteLabel.value = null
        deleteError.value = null
    }
}
