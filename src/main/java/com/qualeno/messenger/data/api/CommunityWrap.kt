/*
 * Pairs a nullable CommunityDto with an optional message that defaults to null.
 */
package com.qualeno.messenger.data.api

data class CommunityWrap(
    val community: CommunityDto?,
    val message: String? = null
)
