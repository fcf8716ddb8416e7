package com.qualeno.messenger.data.api

// --- Invite links ---

data class InviteLinkBody(
    val rotate: Boolean? = null,
)
