/*
 * Holds one user's key material as strings, along with an integer signed prekey id and a list of
 * one-time prekeys; every field is nullable and maps to a snake_case JSON key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class UserKeyBundle(
    @SerializedName("user_id") val userId: Long? = null,
    @SerializedName("key_type") val keyType: String? = null,
    @SerializedName("identity_key") val identityKey: String? = null,
    @SerializedName("signed_prekey") val signedPrekey: String? = null,
    @SerializedName("signed_prekey_id") val signedPrekeyId: Int? = null,
    @SerializedName("one_time_prekeys") val oneTimePrekeys: List<String>? = null,
)
