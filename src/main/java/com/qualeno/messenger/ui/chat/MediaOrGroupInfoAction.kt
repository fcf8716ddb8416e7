/*
 * Menu action that closes the overflow menu first. It then opens group info for groups or public
 * rooms and the media gallery otherwise, the same test InfoLabelContent uses for its label.
 */
package com.qualeno.messenger.ui.chat

internal class MediaOrGroupInfoAction(
    private val isGroup: Boolean,
    private val isPublicRoom: Boolean,
    private val actions: ChatScreenActions,
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, false)
        if (isGroup || isPublicRoom) actions.onOpenGroupInfo() else actions.onOpenMediaGallery()
    }
}
