/*
 * Request payload for a community: required name, optional description, and group uuids sent under
 * the group_uuids key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateCommunityBody(
    val name: String,
    val description: String? = null,
    @SerializedName("group_uuids") val groupUuids: List<String>? = null
)
