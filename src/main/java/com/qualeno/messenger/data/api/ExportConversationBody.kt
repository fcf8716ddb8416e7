package com.qualeno.messenger.data.api

// --- Conversation export -----------------------------------------------------

data class ExportConversationBody(val limit: Int? = 2000)
