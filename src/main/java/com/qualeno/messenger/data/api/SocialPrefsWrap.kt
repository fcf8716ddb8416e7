/*
 * Pairs an optional preferences object with an optional message; both default to null.
 */
package com.qualeno.messenger.data.api

data class SocialPrefsWrap(
    val prefs: SocialPrefsDto? = null,
    val message: String? = null,
)
