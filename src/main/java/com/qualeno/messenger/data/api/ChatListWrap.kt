/*
 * Wraps one chat list summary together with an optional message string.
 */
package com.qualeno.messenger.data.api

data class ChatListWrap(
    val list: ChatListDto?,
    val message: String? = null,
)
