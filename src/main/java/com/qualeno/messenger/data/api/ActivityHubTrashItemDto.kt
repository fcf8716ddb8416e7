/*
 * One trash entry mapped from JSON; the item_type and purge_at keys map to camelCase fields, all
 * nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubTrashItemDto(
    val id: Long? = null,
    val title: String? = null,
    @SerializedName("item_type") val itemType: String? = null,
    @SerializedName("purge_at") val purgeAt: String? = null,
    val message: String? = null,
)
