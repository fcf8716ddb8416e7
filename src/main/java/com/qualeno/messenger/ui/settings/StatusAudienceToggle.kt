/*
 * Cycles the status audience, saving the new value to prefs and the screen state at once and then
 * sending it through the profile update in the background. If the send fails, both roll back to
 * the previous audience.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.SettingsPrefs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StatusAudienceToggle(
    private val prefs: SettingsPrefs,
    private val scope: CoroutineScope,
    private val status: MutableState<String>,
    private val auth: AuthRepository,
    private val profileVisibility: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val previous = prefs.statusAudience
        // The order is nobody → everyone → contacts → nobody, and any unknown stored value
        // restarts at "nobody".
        val next = when (previous) {
            "nobody" -> "everyone"
            "everyone" -> "contacts"
            else -> "nobody"
        }
        prefs.statusAudience = next
        status.value = next
        scope.launch {
            try {
                auth.updateStatusAudience(next, profileVisibility)
            } catch (e: CancellationException) {
                // Rethrown so cancellation still propagates, which keeps the new value instead of
                // rolling it back.
                throw e
            } catch (e: Exception) {
                // Roll back only if no later tap has changed the audience, so a slow failure
                // cannot overwrite a newer choice.
                if (prefs.statusAudience == next) {
                    prefs.statusAudience = previous
                    status.value = previous
                }
            }
        }
        Unit
    }
}

/** Saves the status audience through the profile update, resending the profile's current visibility. */
private suspend fun AuthRepository.updateStatusAudience(statusPrivacy: String, profileVisibility: MutableState<String>) {
    // Failures from me() or the update are rethrown so the toggle's catch can roll back.
    runCatching {
        val me = me()
        updatePrivacyProfile(
            nickname = me.nickname ?: me.name ?: "User",
            phone = me.phone,
            visibility = profileVisibility.value,
            countryCode = me.countryCode,
            city = me.city,
            area = me.area,
            industrySlug = me.industrySlug,
            statusPrivacy = statusPrivacy,
        )
    }.getOrThrow()
}
