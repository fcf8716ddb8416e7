/*
 * Waitlist placeholder texts, all nullable strings; Gson reads the coming_soon key into
 * comingSoon.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServicesWaitlistStubDto(
    val cta: String? = null,
    @SerializedName("coming_soon") val comingSoon: String? = null,
    val honesty: String? = null,
    val message: String? = null,
)
