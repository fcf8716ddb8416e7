/*
 * Click handler for the claim button, usable wherever a () -> Unit is expected. It checks the
 * draft in three steps and stops at the first problem, writing a message to errorState. First the
 * local format check, then the latest availability result, then whether this would replace an
 * existing username. A replacement only raises the confirmation flag. Only a new claim on an
 * account with no current username calls saveUsername directly.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope

private class UsernameScreenClaimAction(
    private val draftState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val availableState: MutableState<Boolean?>,
    private val sameAsCurrentState: MutableState<Boolean>,
    private val reasonState: MutableState<String?>,
    private val checkingState: MutableState<Boolean>,
    private val currentState: MutableState<String?>,
    private val confirmChangeState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val infoState: MutableState<String?>,
    private val auth: AuthRepository,
    private val myProfileState: MutableState<UsernameProfileDto?>,
    private val shareUrlState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // A non-null result from localDraftIssue is a user-facing message. It is shown as is.
        val wrong = localDraftIssue(draftState)
        if (wrong != null) {
            errorState.value = wrong
            return
        }
        // Blocks unless the server said available and the draft is not already the user's own. A
        // null result means no check has finished or the last one soft-failed.
        if (availableState.value != true || sameAsCurrentState.value) {
            // The branch order sets the message priority. Same-as-current wins first. Next comes
            // an explicit "unavailable", with the server's reason when it gave one, then an
            // in-flight check. Otherwise the null result is treated as busy or empty.
            errorState.value =
                when {
                    sameAsCurrentState.value -> "That’s already your @username."
                    availableState.value == false -> reasonState.value ?: "That username isn’t available."
                    checkingState.value -> "Busy · Still checking availability…"
                    else -> "Soft-fail empty/busy — wait for availability check, then claim."
                }
            return
        }
        val current = currentState.value
        // For example, with current "alice" and cleaned draft "bob", only the confirmation flag is
        // set and nothing is saved here. A null or blank current skips this step.
        if (!current.isNullOrBlank() && cleanedDraft(draftState) != current) {
            confirmChangeState.value = true
            return
        }
        saveUsername(
            scope,
            draftState,
            errorState,
            loadingState,
            infoState,
            auth,
            currentState,
            myProfileState,
            shareUrlState,
            availableState,
            sameAsCurrentState,
        )
    }
}
