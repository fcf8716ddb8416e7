/*
 * Resends the profile with a new visibility, refilling the other fields from the current user. The
 * shown visibility updates only on success, and failures are swallowed and leave it unchanged.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal suspend fun updateProfileVisibility(
    auth: AuthRepository,
    next: String,
    profileVisibility: MutableState<String>
) {
    runCatching {
        val me = auth.me()
        auth.updatePrivacyProfile(
            me.nickname ?: me.name ?: "User",
            me.phone,
            next,
            me.countryCode,
            me.city,
            me.area,
            me.industrySlug
        )
    }.onSuccess { profileVisibility.value = next }
}
