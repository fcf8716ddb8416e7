/*
 * Wraps a community list; an absent communities key leaves it empty.
 */
package com.qualeno.messenger.data.api

data class CommunitiesResponse(
    val communities: List<CommunityDto> = emptyList(),
)
