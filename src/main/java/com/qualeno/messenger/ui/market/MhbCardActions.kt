package com.qualeno.messenger.ui.market

// Action callbacks for listing cards. Optional actions default to null.
data class MhbCardActions(
    val onOpen: () -> Unit,
    val onMessageSeller: (() -> Unit)? = null,
    val onShare: (() -> Unit)? = null,
    val onAddToCart: (() -> Unit)? = null,
    val onToggleWishlist: (() -> Unit)? = null,
    val wishlisted: Boolean = false,
)
