/*
 * Carries searched users under either the users key or the data key.
 */
package com.qualeno.messenger.data.api

data class PublicUserSearchResponse(
    val users: List<PublicUserDto> = emptyList(),
    val data: List<PublicUserDto>? = null
)
