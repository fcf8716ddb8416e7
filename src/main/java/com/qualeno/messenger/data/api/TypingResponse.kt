/*
 * Typing response with an ok flag and typing state, both nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TypingResponse(
    val ok: Boolean?,
    @SerializedName("is_typing") val isTyping: Boolean?
)
