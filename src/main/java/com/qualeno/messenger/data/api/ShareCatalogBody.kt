package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Send a catalog item as a message. */
data class ShareCatalogBody(
    val type: String = "catalog_item",
    @SerializedName("catalog_uuid") val catalogUuid: String,
    @SerializedName("client_msg_id") val clientMsgId: String? = null
)
