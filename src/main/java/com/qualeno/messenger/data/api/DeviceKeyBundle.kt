/*
 * Describes one device's keys and metadata for Gson, with @SerializedName mapping snake_case JSON
 * keys onto camelCase properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a partial bundle can be built and each field
 * must be checked before use.
 */
data class DeviceKeyBundle(
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("key_type") val keyType: String? = null,
    @SerializedName("identity_key") val identityKey: String? = null,
    @SerializedName("signed_prekey") val signedPrekey: String? = null,
    @SerializedName("signed_prekey_id") val signedPrekeyId: Int? = null,
    val platform: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
)
