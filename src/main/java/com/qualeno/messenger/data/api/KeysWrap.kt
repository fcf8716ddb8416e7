/*
 * Holds a key-bundle response body as Gson reads it: the user's key bundle, per-device bundles, an
 * optional message, device id and honesty text, and the server's own report of prekey state with a
 * set of hint strings. SerializedName maps the snake_case JSON keys onto the Kotlin fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use;
 * keys missing from the JSON then keep these defaults, leaving devices empty and every other field
 * null.
 */
data class KeysWrap(
    val keys: UserKeyBundle? = null,
    val devices: List<DeviceKeyBundle> = emptyList(),
    val message: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    val honesty: String? = null,
    /** 服务端自报的 X3DH prekey 是否完整；旧 API 可缺省。 */
    @SerializedName("prekey_x3dh_complete") val prekeyX3dhComplete: Boolean? = null,
    /** prekey 状态；旧 API 可缺省。 */
    @SerializedName("prekey_status") val prekeyStatus: String? = null,
    /** 是否含 identity key。 */
    @SerializedName("prekey_identity_present") val prekeyIdentityPresent: Boolean? = null,
    /** 是否含 signed prekey 与签名。 */
    @SerializedName("prekey_signed_present") val prekeySignedPresent: Boolean? = null,
    /** one-time 预钥数量。 */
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
    @SerializedName("prekey_honesty_hint") val prekeyHonestyHint: String? = null,
)
