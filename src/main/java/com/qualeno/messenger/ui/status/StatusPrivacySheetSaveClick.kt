/*
 * Binds the save inputs into a no-argument callback that runs statusPrivacySheetSave. The inputs
 * are the canSave flag, scope, repositories, preferences, the sheet's shared states and onDismiss.
 * The states are held by reference, so the save uses the mode and selections current at click
 * time. Its writes to busy, error, flash and lastFailKind land where the sheet reads them.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.StatusRepository
import kotlinx.coroutines.CoroutineScope

/**
 * canSave is a plain Boolean copied at construction, unlike the MutableState fields. It keeps the
 * value from when this object was built, so a new instance is needed to pass a changed value.
 */
internal class StatusPrivacySheetSaveClick(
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
    override fun invoke() {
        // The arguments here are the same as in the save branch of
        // StatusPrivacySheetSaveOrReloadAction.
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
    }
}
