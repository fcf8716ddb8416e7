/*
 * Holds the JSON body for publishing a device's public keys, with snake_case key names set by
 * @SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only identityKey has to be given; keyType defaults to p256-x963, and every other field stays
 * null unless the caller sets it.
 */
data class PublishKeysBody(
    @SerializedName("identity_key") val identityKey: String,
    @SerializedName("key_type") val keyType: String = "p256-x963",
    @SerializedName("signed_prekey") val signedPrekey: String? = null,
    @SerializedName("signed_prekey_id") val signedPrekeyId: Int? = null,
    @SerializedName("one_time_prekeys") val oneTimePrekeys: List<String>? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    val platform: String? = null,
    @SerializedName("device_name") val deviceName: String? = null
)
