/*
 * Result of a user lookup: whether a user was found, whether it is self, the user, and a message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * No defaults here, so Kotlin callers must pass all four fields.
 */
data class LookupResponse(
    val found: Boolean?,
    @SerializedName("is_self") val isSelf: Boolean?,
    val user: MessengerUserDto?,
    val message: String?,
)
