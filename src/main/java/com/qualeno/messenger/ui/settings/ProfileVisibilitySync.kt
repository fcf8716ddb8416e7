/*
 * Pushes the directory visibility choice to the profile by re-sending the current profile fields
 * alongside it. sync loads the account with auth.me() and keeps its phone, location and industry
 * values. It takes the profile visibility from the Compose state and maps cycle to a directory
 * visibility. The private updatePrivacyProfile wrapper then forwards them, with the directory
 * visibility as statusPrivacy. Everything runs inside runCatching, so any failure is swallowed and
 * nothing is reported to the caller.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository

internal class ProfileVisibilitySync(
    private val auth: AuthRepository,
    private val cycle: String,
    private val profileVisibility: MutableState<String>,
) {
    suspend fun sync() {
        runCatching {
            val me = auth.me()
            // The nickname falls back to the name, then to "User", so the update always sends a
            // non-null nickname.
            val nickname = me.nickname ?: me.name ?: "User"
            val phone = me.phone
            val profileVisibilityRaw = getProfileVisibility(profileVisibility)
            val countryCode = me.countryCode
            val city = me.city
            val area = me.area
            val industrySlug = me.industrySlug
            // Only "nobody" and "everyone" pass through unchanged. Any other cycle value,
            // including unknown ones, becomes "contacts".
            val directoryVisibility = when (cycle) {
                "nobody" -> "nobody"
                "everyone" -> "everyone"
                else -> "contacts"
            }
            auth.updatePrivacyProfile(
                nickname = nickname,
                phone = phone,
                profileVisibilityRaw = profileVisibilityRaw,
                countryCode = countryCode,
                city = city,
                area = area,
                industrySlug = industrySlug,
                directoryVisibility = directoryVisibility,
            )
        }
    }
}

/** The sync's form of the profile update: the profile's visibility is sent as is, the directory visibility as the status privacy. */
private suspend fun AuthRepository.updatePrivacyProfile(
    nickname: String,
    phone: String?,
    profileVisibilityRaw: String,
    countryCode: String?,
    city: String?,
    area: String?,
    industrySlug: String?,
    directoryVisibility: String,
) = updatePrivacyProfile(
    nickname = nickname,
    phone = phone,
    visibility = profileVisibilityRaw,
    countryCode = countryCode,
    city = city,
    area = area,
    industrySlug = industrySlug,
    statusPrivacy = directoryVisibility,
)

/**
 * Read once during sync, so a change to the state after that moment is not included in the
 * request.
 */
private fun getProfileVisibility(s: MutableState<String>): String = s.value
