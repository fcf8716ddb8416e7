/*
 * Holds the optional text fields of the packages object nested in ServicesSlotsResponse.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesPackageStubDto(
    val cta: String? = null,
    @SerializedName("coming_soon") val comingSoon: String? = null,
    val honesty: String? = null,
    val message: String? = null
)
