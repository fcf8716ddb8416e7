/*
 * Holds a list of call links; an absent key leaves the empty default.
 */
package com.qualeno.messenger.data.api

data class CallLinksListResponse(
    val callLinks: List<CallLinkDto> = emptyList(),
)
