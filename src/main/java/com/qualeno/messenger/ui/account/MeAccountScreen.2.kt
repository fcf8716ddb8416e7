package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.ShopInsightsSummaryDto
import com.qualeno.messenger.ui.util.ProfileShare
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun MutableState<MessengerUserDto?>.currentUser(): MessengerUserDto? = value

private fun MutableState<Boolean>.isSheetVisible() = value

private fun MutableState<Boolean>.setSheetVisible(v: Boolean) { value = v }

private fun MutableState<String?>.getUsernameDraft(): String? = value

private fun MutableState<String?>.getDraftText(): String? = value

private fun MutableState<String?>.getSoftInfo(): String? = value

private fun MutableState<String>.getProfileVisibility() = value

private fun MutableState<Boolean>.isVisibilitySaving() = value

private fun MutableState<Boolean>.setVisibilitySaving(v: Boolean) { value = v }

private fun MutableState<Boolean>.isShareBusy() = value

private fun MutableState<Boolean>.setShareBusy(v: Boolean) { value = v }

private fun MutableState<Boolean>.isShowClaimUsername() = value

private fun MutableState<Boolean>.setShowClaimUsername(v: Boolean) { value = v }

private fun MutableState<Boolean>.isConfirmDeleteShown() = value

private fun MutableState<Boolean>.setConfirmDeleteShown(v: Boolean) { value = v }

private fun MutableState<Boolean>.isDeactivateShown() = value

private fun MutableState<Boolean>.setDeactivateShown(v: Boolean) { value = v }

private fun MutableState<Int>.getTabIndex() = value

private fun MutableState<Int>.setTabIndex(v: Int) { value = v }

private fun MutableState<String?>.getPasswordDraft(): String? = value

private fun MutableState<String?>.getPinDraft(): String? = value

private fun MutableState<Boolean>.isDeleteBusy() = value

private fun MutableState<Boolean>.setDeleteBusy(v: Boolean) { value = v }

private fun MutableState<Boolean>.isDeactivateBusy() = value

private fun MutableState<Boolean>.setDeactivateBusy(v: Boolean) { value = v }

private fun MutableState<ShopInsightsSummaryDto?>.currentInsights(): ShopInsightsSummaryDto? = value

private fun MutableState<Int>.getInsightsRange(): Int = value

private fun MutableState<Int>.setInsightsRange(v: Int) { value = v }

private fun setVisibility(
    scope: CoroutineScope,
    profileVisibility: MutableState<String>,
    visibilitySaving: MutableState<Boolean>,
    error: MutableState<String?>,
    softInfo: MutableState<String?>,
    authRepository: AuthRepository,
    user: MutableState<MessengerUserDto?>,
    next: String,
) {
    // Ignores taps on the current value and taps while a save is in flight.
    if (profileVisibility.getProfileVisibility() == next || visibilitySaving.isVisibilitySaving()) return
    // Kept so a failed save can roll the toggle back.
    val previous = profileVisibility.getProfileVisibility()
    // The toggle flips before the request, and the failure branch restores it.
    profileVisibility.setProfileVisibility(next)
    error.setError(null)
    softInfo.setSoftInfo(null)
    scope.launch {
        visibilitySaving.setVisibilitySaving(true)
        // runCatching turns a failed request into the failure branch, so the flag below is always
        // cleared.
        runCatching { authRepository.updateVisibility(next) }
            .onSuccess { dto ->
                user.setUser(dto)
                // Takes the server's answer rather than the requested value, so the toggle shows
                // what was actually stored.
                profileVisibility.setProfileVisibility(visibilityFromUser(dto.visibility))
            }
            .onFailure { e ->
                profileVisibility.setProfileVisibility(previous)
                val msg = ApiError.message(e)
                if (msg.isHardServerBanner()) {
                    // Server errors show a soft notice instead of the error banner.
                    softInfo.setSoftInfo("Could not update Public/Private — try again.")
                    error.setError(null)
                } else {
                    error.setError(msg)
                }
            }
        // Runs on both success and failure, letting the toggle be used again.
        visibilitySaving.setVisibilitySaving(false)
    }
}

private fun shareInvite(
    scope: CoroutineScope,
    shareBusy: MutableState<Boolean>,
    user: MutableState<MessengerUserDto?>,
    showClaimUsername: MutableState<Boolean>,
    softInfo: MutableState<String?>,
    context: Context,
    commerceRepository: CommerceRepository,
) {
    if (shareBusy.isShareBusy()) return

    // Without a claimed username, open the claim form instead of sharing.
    if (ProfileShare.needsUsername(user.currentUser())) {
        showClaimUsername.setShowClaimUsername(true)
        return
    }

    // Set before launching, so repeat taps return early until the coroutine finishes.
    shareBusy.setShareBusy(true)
    softInfo.setSoftInfo(null)
    scope.launch {
        // Prefer the code from the API; fall back to the one on the user.
        val code = runCatching { commerceRepository.referralCode().referralCode }.getOrNull()
            ?: user.currentUser()?.referralCode
        // No share link: ask the user to claim a username.
        val url = ProfileShare.fromMe(user.currentUser(), code)
        if (!url.isNullOrBlank()) {
            ProfileShare.open(context, url)
        } else {
            showClaimUsername.setShowClaimUsername(true)
        }
        // Cleared after either outcome; a failed referral lookup only falls back to the user's
        // code.
        shareBusy.setShareBusy(false)
    }
}

/**
 * Case-insensitive, and anything else falls to private: "PUBLIC" gives "public", while null or
 * "friends" give "private".
 */
private fun visibilityFromUser(raw: String?): String =
    if (raw?.equals("public", ignoreCase = true) == true) "public" else "private"

private fun String?.isHardServerBanner(): Boolean {
    // Null or blank is never a server banner. Status codes match only as the whole message, so
    // "Error 500" does not match here.
    if (isNullOrBlank()) return false
    return contains("Server error", ignoreCase = true) ||
        this == "500" ||
        this == "502" ||
        this == "503"
}

/**
 * Human copy for a failed delete / deactivate of the account.
 * Maps common error messages; unknown messages are returned trimmed.
 */
internal fun friendlyMeAccountCloseError(raw: String?, deactivate: Boolean): String {
    // Null and blank messages become empty and get the generic retry text.
    val m = raw?.trim().orEmpty()
    val action = if (deactivate) "deactivate" else "delete"
    if (m.isEmpty()) {
        return "Soft-fail · could not $action account (empty/busy/error). Check connection and retry."
    }
    val lower = m.lowercase()
    // Order matters: the first match wins, so a message that names both a deleted account and a
    // PIN maps to the deleted text. A bare "deactivated" counts only when deactivating.
    return when {
        "already been deleted" in lower || "has been deleted" in lower -> "This account is already deleted."
        "already been deactivated" in lower || (deactivate && "deactivated" in lower) ->
            "This account is already deactivated. Sign in again to reactivate."
        "blocked" in lower -> "This account is blocked. Contact support."
        "pin" in lower || "two-step" in lower -> "Soft-fail · two-step PIN required. Verify your PIN and try again."
        "network" in lower || "timeout" in lower || "unable to resolve" in lower ->
            "Network soft-fail. Try again when you are online."
        "unauthor" in lower || "401" in lower -> "Session expired. Sign in again, then retry."
        else -> m
    }
}
