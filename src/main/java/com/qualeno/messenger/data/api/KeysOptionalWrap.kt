package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Response wrapper in which keys may be null. Only the prekey fields carry snake_case JSON names;
 * the others map by property name. Every field has a default, so Kotlin callers may omit
 * any of them, keys included.
 */
data class KeysOptionalWrap(
    val keys: UserKeyBundle? = null,
    val devices: List<DeviceKeyBundle> = emptyList(),
    val message: String? = null,
    val honesty: String? = null,
    @SerializedName("prekey_x3dh_complete") val prekeyX3dhComplete: Boolean? = null,
    @SerializedName("prekey_status") val prekeyStatus: String? = null,
    @SerializedName("prekey_identity_present") val prekeyIdentityPresent: Boolean? = null,
    @SerializedName("prekey_signed_present") val prekeySignedPresent: Boolean? = null,
    @SerializedName("prekey_one_time_count") val prekeyOneTimeCount: Int? = null,
    @SerializedName("prekey_empty_hint") val prekeyEmptyHint: String? = null,
    @SerializedName("prekey_busy_hint") val prekeyBusyHint: String? = null,
    @SerializedName("prekey_publish_busy_hint") val prekeyPublishBusyHint: String? = null,
    @SerializedName("prekey_error_hint") val prekeyErrorHint: String? = null,
    @SerializedName("prekey_identity_only_hint") val prekeyIdentityOnlyHint: String? = null,
    @SerializedName("prekey_missing_signed_hint") val prekeyMissingSignedHint: String? = null,
    @SerializedName("prekey_low_one_time_hint") val prekeyLowOneTimeHint: String? = null,
    @SerializedName("prekey_ready_hint") val prekeyReadyHint: String? = null,
    @SerializedName("prekey_peer_empty_hint") val prekeyPeerEmptyHint: String? = null,
    @SerializedName("prekey_honesty_hint") val prekeyHonestyHint: String? = null
)
