/*
 * Request body reporting whether the user is typing, sent as is_typing.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class TypingBody(
    @SerializedName("is_typing") val isTyping: Boolean
)
