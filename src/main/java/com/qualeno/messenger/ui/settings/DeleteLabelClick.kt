/*
 * Click handler that writes its label into the shared deleteLabel state, marking it for deletion.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChatLabelDto

internal class DeleteLabelClick(
    private val label: ChatLabelDto,
    private val deleteLabel: MutableState<ChatLabelDto?>,
) : () -> Unit {
    override fun invoke() {
        deleteLabel.value = label
    }
}
