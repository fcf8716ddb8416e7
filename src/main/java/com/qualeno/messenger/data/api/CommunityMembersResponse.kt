/*
 * Wraps the members list, which defaults to empty when constructed directly.
 */
package com.qualeno.messenger.data.api

data class CommunityMembersResponse(
    val members: List<CommunityMemberDto> = emptyList()
)
