/*
 * Gson model of one chat label; the JSON key system_key maps to systemKey, and every field may be
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChatLabelDto(
    val id: Long? = null,
    val uuid: String? = null,
    val name: String? = null,
    val color: String? = null,
    @SerializedName("system_key") val systemKey: String? = null,
)
