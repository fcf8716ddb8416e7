package com.qualeno.messenger.data.api

/* ─────────────────────────────────────────────────────────────────────────────
   Reply-to envelope of a message:
     • message.reply_to { uuid, body, type, sender }
───────────────────────────────────────────────────────────────────────────── */

data class ReplyToDto(
    val uuid:   String? = null,
    val body:   String? = null,
    val type:   String? = null,
    val sender: String? = null,
)
