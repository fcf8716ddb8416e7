/*
 * Wraps a retry of the archive settings save as a no-argument callback, holding the same states,
 * repositories and scope as ArchivePrefsRetryAfterClear. Each call hands them all to
 * retryArchivePrefs, which reads the stored retry target and kind, and it does no busy check of
 * its own.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import kotlinx.coroutines.CoroutineScope

/** Повтор сохранения настроек архива. */
class ArchivePrefsRetryKeep(
    private val archivePrefsRetryTarget: MutableState<Boolean?>,
    private val archivePrefsRetryKind: MutableState<String?>,
    private val prefs: SettingsPrefs,
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val autoArchiveMuted: MutableState<Boolean>,
    private val archivePrefsError: MutableState<String?>,
    private val archivePrefsSoftKeep: MutableState<String?>,
    private val archivePrefsBusy: MutableState<Boolean>,
    private val archivePrefsBusyKind: MutableState<String?>,
    private val keepArchived: MutableState<Boolean>,
) : () -> Unit {
    /**
     * keepArchived is passed alongside autoArchiveMuted, so the retry can reach either archive
     * setting depending on the stored retry kind.
     */
    override fun invoke() {
        retryArchivePrefs(
            archivePrefsRetryTarget = archivePrefsRetryTarget,
            archivePrefsRetryKind = archivePrefsRetryKind,
            prefs = prefs,
            social = social,
            scope = scope,
            autoArchiveMuted = autoArchiveMuted,
            archivePrefsError = archivePrefsError,
            archivePrefsSoftKeep = archivePrefsSoftKeep,
            archivePrefsBusy = archivePrefsBusy,
            archivePrefsBusyKind = archivePrefsBusyKind,
            keepArchived = keepArchived,
        )
    }
}
