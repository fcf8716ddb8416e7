/*
 * Summary of a chat list; the JSON key items_count maps to itemsCount, possibly null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChatListDto(
    val uuid: String?,
    val name: String?,
    val kind: String? = null,
    @SerializedName("items_count") val itemsCount: Int? = null,
)
