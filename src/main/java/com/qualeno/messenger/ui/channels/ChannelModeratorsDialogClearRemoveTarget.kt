/*
 * Clears the pending removal target in the dialog's shared state, so no member stays selected.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ChannelMemberDto

fun ChannelModeratorsDialogClearRemoveTarget(
    removeTarget: MutableState<ChannelMemberDto?>,
) {
    removeTarget.value = null
}
