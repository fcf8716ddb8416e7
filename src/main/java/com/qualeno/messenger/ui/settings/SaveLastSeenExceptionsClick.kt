/*
 * Handles a click that saves the chosen last-seen exception contact IDs under the
 * "contacts_except" audience. It raises a busy flag, then calls the repository in a coroutine on
 * the given scope. Success makes the choice the new baseline, stores the audience in prefs, copies
 * server hint texts and closes the exceptions dialog. Failure restores the baseline selection and
 * shows an error scoped to "last_seen". All state is shared Compose state owned by the caller.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Saves the selected last-seen exceptions; on failure the selection falls back to the saved baseline. */
internal class SaveLastSeenExceptionsClick(
    private val scope: CoroutineScope,
    private val lastSeenExceptBusy: MutableState<Boolean>,
    private val lastSeenExceptSelected: MutableState<Set<Long>>,
    private val privacyErrorScope: MutableState<String?>,
    private val chat: ChatRepository,
    private val prefs: SettingsPrefs,
    private val lastSeen: MutableState<String>,
    private val lastSeenExceptBaseline: MutableState<Set<Long>>,
    private val lastSeenHint: MutableState<String?>,
    private val lastSeenExceptEmptyHint: MutableState<String?>,
    private val lastSeenExceptPrivacyAppliedHonesty: MutableState<String?>,
    private val lastSeenExceptRetryHint: MutableState<String?>,
    private val lastSeenExceptDismissHint: MutableState<String?>,
    private val lastSeenExceptErrorHint: MutableState<String?>,
    private val lastSeenExceptBusyHint: MutableState<String?>,
    private val onlineFollowsPrivacyAppliedHonesty: MutableState<String?>,
    private val lastSeenSoftEmptyHonesty: MutableState<String?>,
    private val privacyError: MutableState<String?>,
    private val lastSeenExceptOpen: MutableState<Boolean>
) : () -> Unit {
    /**
     * Busy is set synchronously, before the coroutine is launched, so it is already true before
     * the request starts.
     */
    override fun invoke() {
        lastSeenExceptBusy::value.set(true)
        // Snapshot taken at click time and sorted ascending: {7, 3} is sent as [3, 7], and later
        // edits to the selection don't change what is sent.
        val ids = lastSeenExceptSelected.value.toList().sorted()
        scope.launch {
            // Scopes any error to last-seen for the whole attempt; success clears it and failure
            // sets it again.
            privacyErrorScope::value.set("last_seen")
            // runCatching routes any exception from the call into onFailure instead of letting it
            // escape the coroutine.
            runCatching { chat.updatePrivacy(lastSeen = "contacts_except", lastSeenExcept = ids) }
                .onSuccess { dto ->
                    lastSeen::value.set("contacts_except")
                    prefs.lastSeenAudience = "contacts_except"
                    lastSeenExceptSelected::value.set(ids.toSet())
                    // Selection and baseline both become the saved ids, so a later failed save
                    // reverts to exactly this set.
                    lastSeenExceptBaseline::value.set(ids.toSet())
                    // The response may be null and each hint is optional; only non-null hints
                    // overwrite, so missing ones keep their earlier text.
                    dto?.lastSeenHint?.let { lastSeenHint::value.set(it) }
                    dto?.lastSeenExceptEmptyHint?.let { lastSeenExceptEmptyHint::value.set(it) }
                    dto?.lastSeenExceptPrivacyAppliedHonesty?.let {
                        lastSeenExceptPrivacyAppliedHonesty::value.set(it)
                    }
                    dto?.lastSeenExceptRetryHint?.let { lastSeenExceptRetryHint::value.set(it) }
                    dto?.lastSeenExceptDismissHint?.let { lastSeenExceptDismissHint::value.set(it) }
                    dto?.lastSeenExceptErrorHint?.let { lastSeenExceptErrorHint::value.set(it) }
                    dto?.lastSeenExceptBusyHint?.let { lastSeenExceptBusyHint::value.set(it) }
                    dto?.onlineFollowsPrivacyAppliedHonesty?.let {
                        onlineFollowsPrivacyAppliedHonesty::value.set(it)
                    }
                    dto?.lastSeenSoftEmptyHonesty?.let { lastSeenSoftEmptyHonesty::value.set(it) }
                    // Errors are cleared and the exceptions dialog closed only on success.
                    privacyError::value.set(null)
                    privacyErrorScope::value.set(null)
                    lastSeenExceptOpen::value.set(false)
                }
                .onFailure { e ->
                    lastSeenExceptSelected::value.set(lastSeenExceptBaseline.value)
                    // With message M and no hint this gives "M · Could not save last-seen
                    // exceptions…"; a null message leaves only the second part.
                    privacyError::value.set(
                        listOfNotNull(
                            ApiError.message(e),
                            lastSeenExceptErrorHint.value
                                ?: "Could not save last-seen exceptions. Check connection and Retry or Dismiss — privacy is not applied until save succeeds."
                        ).joinToString(" · ")
                    )
                    privacyErrorScope::value.set("last_seen")
                }
            // Runs after either branch because runCatching catches the failure, so busy is cleared
            // whether the call succeeded or threw.
            lastSeenExceptBusy::value.set(false)
        }
    }
}
