package com.qualeno.messenger

import android.net.Uri
import androidx.navigation.NavHostController

/** Приглашение по username с необязательным реферальным кодом. */
internal data class UsernameInviteLink(
    val username: String,
    val referralCode: String? = null,
)

/**
 * The invite a user shares, `https://<web host>/u/<username>?ref=<code>` (ProfileShare builds it from the
 * @username and the referral code), or the profile's `…/m/u/<username>`; null for any other link.
 */
internal fun usernameInviteLink(data: Uri?): UsernameInviteLink? {
    if (data == null || !(data.scheme.equals("https", true) || data.scheme.equals("http", true))) return null
    val segs = data.pathSegments.orEmpty()
    val at = segs.indexOf("u")
    if (at < 0 || at != segs.size - 2) return null
    val username = segs[at + 1].takeIf { it.isNotBlank() } ?: return null
    return UsernameInviteLink(username, data.getQueryParameter("ref")?.trim()?.takeIf { it.isNotBlank() })
}

/**
 * Applies the link's referral code (referrals/apply), then finds the user by @username and opens the
 * chat with them through their profile contact link (ContactLinkScreen); an unknown username opens nothing.
 */
internal suspend fun openUsernameInviteLink(nav: NavHostController, c: AppContainer, link: UsernameInviteLink) {
    link.referralCode?.let { code -> runCatching { c.commerceRepository.applyReferral(code) } }
    val profileUuid = runCatching { c.authRepository.profileByUsername(link.username).profile?.uuid }.getOrNull()
    nav.navigate("p/${profileUuid?.takeIf { it.isNotBlank() } ?: return}")
}
