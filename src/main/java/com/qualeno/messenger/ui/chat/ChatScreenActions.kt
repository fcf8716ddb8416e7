package com.qualeno.messenger.ui.chat

/**
 * The navigation callbacks of [ChatScreen]: leaving the chat, and the screens a chat opens.
 */
data class ChatScreenActions(
    val onBack: () -> Unit,
    val onOpenGroupInfo: () -> Unit = {},
    val onOpenMediaGallery: () -> Unit = {},
)
