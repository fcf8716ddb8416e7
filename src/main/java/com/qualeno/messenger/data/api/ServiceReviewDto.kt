/*
 * Holds one review parsed by Gson; the reviewer_name and service_title keys map via
 * @SerializedName, and any missing field stays null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceReviewDto(
    val uuid: String? = null,
    @SerializedName("reviewer_name") val reviewerName: String? = null,
    val rating: Int? = null,
    val body: String? = null,
    @SerializedName("service_title") val serviceTitle: String? = null,
)
