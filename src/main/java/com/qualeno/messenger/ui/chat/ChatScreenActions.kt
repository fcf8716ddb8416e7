package com.qualeno.messenger.ui.chat

/**
 * The navigation callbacks of [ChatScreen]: leaving the chat, and the screens a chat opens.
 */
data class ChatScreenActions(
    val onBack: () -> Unit,
    val onOpenGroupInfo: () -> Unit = {},
    val onOpenMediaGallery: () -> Unit = {},
    val onOpenAiAssistant: () -> Unit = {},
    /** A shop's storefront: business uuid and shop title. */
    val onOpenStorefront: (String, String) -> Unit = { _, _ -> },
    /** A business's staff booking screen, by business uuid. */
    val onOpenServicesStaff: (String) -> Unit = {},
    /** A catalog listing, by its uuid. */
    val onOpenListing: (String) -> Unit = {},
    /** Starts a call: type "audio"/"video", the peer's user id (null for a room), room mode "p2p"/"sfu". */
    val onStartCall: (String, Long?, String) -> Unit = { _, _, _ -> },
)
