/*
 * Carries the reply to setting a username, where Gson maps previous_username to previousUsername
 * and every absent field stays null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class UsernameSetResponse(
    val message: String? = null,
    val action: String? = null,
    @SerializedName("previous_username") val previousUsername: String? = null,
    val note: String? = null,
    val user: MessengerUserDto? = null,
    val profile: UsernameProfileDto? = null,
)
