/*
 * Overflow menu action that closes the menu and then either opens the disappearing-messages timer
 * picker or falls back to an info screen.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ConversationDto

internal class DisappearingOrInfoAction(
    private val isGroup: Boolean,
    private val actions: ChatScreenActions,
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val conversation: androidx.compose.runtime.MutableState<ConversationDto?>,
    private val showDisappearPicker: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, false)
        // conv may be null. The check below treats null like true and opens the picker, so only an
        // explicit false for canChangeDisappearing leads to group info (for groups) or the media
        // gallery.
        val conv = chatScreenConversation(conversation)
        // Without permission to change the timer, fall back to the info screen.
        if (conv?.canChangeDisappearing != false) setShowDisappearPicker(showDisappearPicker, true)
        else if (isGroup) actions.onOpenGroupInfo()
        else actions.onOpenMediaGallery()
    }
}
