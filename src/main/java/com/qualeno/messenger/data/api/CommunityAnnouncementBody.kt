/*
 * Carries announcement text in its single body field, which has no default.
 */
package com.qualeno.messenger.data.api

data class CommunityAnnouncementBody(
    val body: String,
)
