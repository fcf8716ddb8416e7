/*
 * One storage plan entry held in CloudStorageDto.plans; every field is nullable, and buy_ready
 * binds to buyReady through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CloudStoragePlanDto(
    val sku: String? = null,
    val label: String? = null,
    val bytes: Long? = null,
    val gb: Int? = null,
    val price: Double? = null,
    val currency: String? = null,
    @SerializedName("buy_ready") val buyReady: Boolean? = null,
    val note: String? = null
)
