/*
 * Wraps one chat list detail under the JSON key list, nullable.
 */
package com.qualeno.messenger.data.api

data class ChatListDetailWrap(
    val list: ChatListDetailDto?,
)
