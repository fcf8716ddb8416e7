/*
 * Wraps the auto-archive-muted setting change as a (Boolean) -> Unit callback that holds every
 * Compose state, repository and scope the change needs, so a settings screen can pass one object
 * as its event handler. Each call checks the shared busy flag first and only hands everything to
 * applyAutoArchiveMutedPref when no archive save is running.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import kotlinx.coroutines.CoroutineScope

/** Переключает авто-архив, если настройки архива сейчас не сохраняются. */
class ArchiveMutedToggle(
    private val archivePrefsBusy: MutableState<Boolean>,
    private val prefs: SettingsPrefs,
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val autoArchiveMuted: MutableState<Boolean>,
    private val archivePrefsError: MutableState<String?>,
    private val archivePrefsRetryKind: MutableState<String?>,
    private val archivePrefsRetryTarget: MutableState<Boolean?>,
    private val archivePrefsSoftKeep: MutableState<String?>,
    private val archivePrefsBusyKind: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        // While archivePrefsBusy is true the call does nothing: autoArchiveMuted is not touched
        // here and the request is not queued, so a toggle made during a running save is simply
        // dropped.
        if (!archivePrefsBusy.value) {
            applyAutoArchiveMutedPref(
                prefs = prefs,
                social = social,
                scope = scope,
                autoArchiveMuted = autoArchiveMuted,
                archivePrefsError = archivePrefsError,
                archivePrefsRetryKind = archivePrefsRetryKind,
                archivePrefsRetryTarget = archivePrefsRetryTarget,
                archivePrefsSoftKeep = archivePrefsSoftKeep,
                archivePrefsBusy = archivePrefsBusy,
                archivePrefsBusyKind = archivePrefsBusyKind,
                muted = muted,
            )
        }
    }
}
