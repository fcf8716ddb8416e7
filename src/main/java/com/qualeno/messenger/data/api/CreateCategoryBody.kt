/*
 * Request payload naming a new category, with an optional parent id sent as parent_id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateCategoryBody(
    val name: String,
    @SerializedName("parent_id") val parentId: Long? = null
)
