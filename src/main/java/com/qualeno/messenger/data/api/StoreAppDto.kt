/*
 * Describes an app listing with its name, Android package, iOS bundle, version and privacy,
 * support and terms links, each optional.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StoreAppDto(
    val name: String? = null,
    @SerializedName("package") val packageName: String? = null,
    @SerializedName("ios_bundle") val iosBundle: String? = null,
    val version: String? = null,
    @SerializedName("privacy_url") val privacyUrl: String? = null,
    @SerializedName("support_url") val supportUrl: String? = null,
    @SerializedName("terms_url") val termsUrl: String? = null,
)
