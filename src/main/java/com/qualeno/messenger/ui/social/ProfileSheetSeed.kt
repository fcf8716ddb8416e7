package com.qualeno.messenger.ui.social

/**
 * Every field defaults to null, so callers pass only what they know.
 */
data class ProfileSheetSeed(
    val name: String? = null,
    val avatarUrl: String? = null,
    val friendshipStatus: String? = null,
    val friendshipId: Long? = null,
    val direction: String? = null,
)
