package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

// --- Message forwarding ------------------------------------------------------

data class ForwardMessageBody(
    @SerializedName("conversation_uuids") val conversationUuids: List<String>,
)
