/*
 * Models a contact-card reply for Gson: a UsernameProfileDto, a QR payload, share link and text,
 * several flags, and many hint strings, with snake_case JSON keys mapped to camelCase properties
 * through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so any key absent from the JSON stays null.
 * Booleans such as hasUsername therefore have three states, and callers must treat null apart from
 * false. Fields without SerializedName, such as profile, provider and empty, bind to JSON keys
 * spelled exactly like the property.
 */
data class ContactCardResponse(
    val profile: UsernameProfileDto? = null,
    @SerializedName("qr_payload")
    val qrPayload: String? = null,
    @SerializedName("share_url")
    val shareUrl: String? = null,
    @SerializedName("share_text")
    val shareText: String? = null,
    @SerializedName("has_username")
    val hasUsername: Boolean? = null,
    @SerializedName("has_qr_payload")
    val hasQrPayload: Boolean? = null,
    @SerializedName("share_hint")
    val shareHint: String? = null,
    @SerializedName("scan_hint")
    val scanHint: String? = null,
    @SerializedName("empty_username_hint")
    val emptyUsernameHint: String? = null,
    @SerializedName("save_hint")
    val saveHint: String? = null,
    val provider: String? = null,
    @SerializedName("meta_cloud_connected")
    val metaCloudConnected: Boolean? = null,
    @SerializedName("busy_hint")
    val busyHint: String? = null,
    @SerializedName("scan_busy_hint")
    val scanBusyHint: String? = null,
    @SerializedName("scan_camera_honesty")
    val scanCameraHonesty: String? = null,
    @SerializedName("auth_resolve_honesty")
    val authResolveHonesty: String? = null,
    @SerializedName("share_format_honesty")
    val shareFormatHonesty: String? = null,
    val empty: Boolean? = null,
    @SerializedName("empty_hint")
    val emptyHint: String? = null,
)
