package com.qualeno.messenger.data.api

// ── Pin / Unpin conversation ──────────────────────────────────────────────────

data class PinConversationBody(
    val pinned: Boolean? = null,
)
