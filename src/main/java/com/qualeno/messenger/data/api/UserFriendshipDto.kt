/*
 * Describes a friendship by nullable id and status, plus a direction that defaults to null.
 */
package com.qualeno.messenger.data.api

data class UserFriendshipDto(
    val id: Long?,
    val status: String?,
    val direction: String? = null
)
