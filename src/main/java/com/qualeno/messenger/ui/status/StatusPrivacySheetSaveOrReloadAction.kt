/*
 * Builds a single callback that decides at each invoke, from the current lastFailKind, between
 * statusPrivacySheetSave and statusPrivacySheetReload. It therefore holds the union of both
 * operations' inputs. Both branches share the same Compose states, so a retried call works on the
 * present mode and selections rather than those at construction.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.FriendPeerDto
import kotlinx.coroutines.CoroutineScope

/**
 * canSave is a snapshot Boolean, while lastFailKind and the other states are live references. The
 * branch choice follows later changes to lastFailKind, but canSave does not change.
 */
internal class StatusPrivacySheetSaveOrReloadAction(
    private val lastFailKind: MutableState<String?>,
    private val canSave: Boolean,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val flash: MutableState<String?>,
    private val prefs: SettingsPrefs,
    private val statuses: StatusRepository,
    private val auth: AuthRepository,
    private val chat: ChatRepository,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val onDismiss: () -> Unit,
    private val loadedOnce: MutableState<Boolean>,
    private val social: SocialRepository,
    private val loadError: MutableState<String?>,
    private val friends: MutableState<List<FriendPeerDto>>,
) : () -> Unit {
    override fun invoke() {
        // Retries whichever operation failed last: the save, otherwise the friends reload.
        if (readLastFailKind(lastFailKind) == "save") {
            // Example: if lastFailKind holds "save", control lands here with all seventeen save
            // arguments, the same set StatusPrivacySheetSaveClick passes.
            statusPrivacySheetSave(
                canSave = canSave,
                scope = scope,
                busy = busy,
                loading = loading,
                mode = mode,
                error = error,
                softWarn = softWarn,
                flash = flash,
                lastFailKind = lastFailKind,
                prefs = prefs,
                statuses = statuses,
                auth = auth,
                chat = chat,
                exceptSelected = exceptSelected,
                onlySelected = onlySelected,
                onDismiss = onDismiss,
                loadedOnce = loadedOnce,
            )
        } else {
            // Null or any value other than "save" falls through to here. A reload is therefore the
            // default when no save failure is recorded, with the same arguments
            // StatusPrivacySheetReloadFriends passes.
            statusPrivacySheetReload(
                scope = scope,
                social = social,
                loadedOnce = loadedOnce,
                loading = loading,
                softWarn = softWarn,
                loadError = loadError,
                error = error,
                auth = auth,
                prefs = prefs,
                mode = mode,
                exceptSelected = exceptSelected,
                onlySelected = onlySelected,
                lastFailKind = lastFailKind,
                friends = friends,
            )
        }
    }
}

/**
 * This reader is private to the file, so it does not clash with the same-named reader in
 * StatusPrivacySheetRetryLabel.kt.
 */
private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value
