/*
 * Describes the referred user inside a ReferralDto, parsed from JSON.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Defaults let absent keys stay null.
 */
data class ReferralPeerDto(
    val uuid: String? = null,
    val name: String? = null,
    val email: String? = null,
    val username: String? = null,
    @SerializedName("username_display") val usernameDisplay: String? = null,
)
