/*
 * Reply to a membership mode change, carrying only an optional server message.
 */
package com.qualeno.messenger.data.api

data class MembershipModeResponse(
    val message: String? = null,
)
