/*
 * Gson decodes a user profile from JSON into this class: identity, display text, avatar and
 * visibility, plus ready-made sharing values such as links, QR payload, share text and card
 * labels, and flags for self and messaging.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so Kotlin generates a no-argument constructor
 * that Gson can use when keys are missing; callers must handle null for each field.
 */
data class UsernameProfileDto(
    val id: Long? = null,
    val uuid: String? = null,
    val username: String? = null,
    @SerializedName("username_display") val usernameDisplay: String? = null,
    val name: String? = null,
    val nickname: String? = null,
    val about: String? = null,
    @SerializedName("profile_link") val profileLink: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val visibility: String? = null,
    @SerializedName("share_path") val sharePath: String? = null,
    @SerializedName("share_url") val shareUrl: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null,
    @SerializedName("qr_payload") val qrPayload: String? = null,
    @SerializedName("share_text") val shareText: String? = null,
    @SerializedName("is_self") val isSelf: Boolean? = null,
    @SerializedName("card_title") val cardTitle: String? = null,
    @SerializedName("card_subtitle") val cardSubtitle: String? = null,
    @SerializedName("can_message") val canMessage: Boolean? = null,
    val headline: String? = null,
)
