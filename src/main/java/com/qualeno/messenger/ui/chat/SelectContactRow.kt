package com.qualeno.messenger.ui.chat

/** A row in the contact picker. */
internal data class SelectContactRow(
    val key: String,
    val peerId: Long?,
    val name: String,
    val subtitle: String?,
    val avatarUrl: String?,
    val favorite: Boolean = false,
)
