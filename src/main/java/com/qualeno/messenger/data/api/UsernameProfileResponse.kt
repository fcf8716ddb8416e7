/*
 * Holds a username-profile reply, where each field may be absent and defaults to null.
 */
package com.qualeno.messenger.data.api

data class UsernameProfileResponse(
    val profile: UsernameProfileDto? = null,
    val user: MessengerUserDto? = null,
    val message: String? = null,
)
