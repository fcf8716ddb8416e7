/*
 * Outcome of joining by invite: message, status and community, all nullable.
 */
package com.qualeno.messenger.data.api

data class CommunityJoinInviteResponse(
    val message: String? = null,
    val status: String? = null,
    val community: CommunityDto? = null,
)
