/*
 * Immutable value pairing an industry and a location, whose finer levels are optional, with a
 * required conversation.
 */
package com.qualeno.messenger.data

data class LastRoomsPath(
    val industrySlug: String,
    val countryCode: String,
    val city: String,
    val town: String?,
    val subTown: String?,
    val area: String?,
    val roomUuid: String?,
    val conversationUuid: String,
    val conversationTitle: String?,
)
