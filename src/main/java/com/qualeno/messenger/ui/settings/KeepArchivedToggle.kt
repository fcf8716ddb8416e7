/*
 * Callback for the keep-archived switch that drops the tap while the archive preferences are busy.
 * Otherwise it hands the new value to applyKeepArchivedPref, together with the prefs, the social
 * repository, the scope and every archive-prefs state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import kotlinx.coroutines.CoroutineScope

/** Routes the keep-archived toggle through the shared persist/sync helper. */
internal class KeepArchivedToggle(
    private val archivePrefsBusy: MutableState<Boolean>,
    private val prefs: SettingsPrefs,
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val keepArchived: MutableState<Boolean>,
    private val archivePrefsError: MutableState<String?>,
    private val archivePrefsRetryKind: MutableState<String?>,
    private val archivePrefsRetryTarget: MutableState<Boolean?>,
    private val archivePrefsSoftKeep: MutableState<String?>,
    private val archivePrefsBusyKind: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // A tap made while busy is discarded, not queued, so its value is never applied later.
        if (!isArchivePrefsBusy(archivePrefsBusy)) {
            // Arguments are positional, so their order must match applyKeepArchivedPref. The
            // error, retry-kind, soft-keep and busy-kind states all share the type
            // MutableState<String?>, so swapping any of them would still compile.
            applyKeepArchivedPref(
                prefs, social, scope,
                keepArchived, archivePrefsError, archivePrefsRetryKind,
                archivePrefsRetryTarget, archivePrefsSoftKeep, archivePrefsBusy,
                archivePrefsBusyKind, enabled,
            )
        }
    }
}
