/*
 * Captures the save inputs and forwards them in a fixed order to statusPrivacySheetSave. canSave
 * is a plain Boolean copied at construction, so it holds the value from the moment this object was
 * built, not a live state. The other flags are shared MutableState holders.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.StatusRepository

import kotlinx.coroutines.CoroutineScope

private class SaveContactPrivacy(
    private val canSave: Boolean,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val mode: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val flash: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val prefs: SettingsPrefs,
    private val statuses: StatusRepository,
    private val auth: AuthRepository,
    private val chat: ChatRepository,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val onDismiss: () -> Unit,
    private val loadedOnce: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The arguments are positional. mode, error, softWarn, flash and lastFailKind sit together
     * with String or String? types, and exceptSelected and onlySelected are both Set<Long>.
     * Reordering this list or the callee's parameters would still compile and silently mix them
     * up.
     */
    override fun invoke() =
        statusPrivacySheetSave(
            canSave,
            scope,
            busy,
            loading,
            mode,
            error,
            softWarn,
            flash,
            lastFailKind,
            prefs,
            statuses,
            auth,
            chat,
            exceptSelected,
            onlySelected,
            onDismiss,
            loadedOnce,
        )
}
