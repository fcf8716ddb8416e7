/*
 * Drops a pending retry by nulling the retry kind, retry target and soft-keep state together, and
 * leaves the error message and busy flag as they are.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Сбрасывает состояние повтора. */
class ArchivePrefsRetryClear(
    private val archivePrefsRetryKind: MutableState<String?>,
    private val archivePrefsRetryTarget: MutableState<Boolean?>,
    private val archivePrefsSoftKeep: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        archivePrefsRetryKind.value = null
        archivePrefsRetryTarget.value = null
        archivePrefsSoftKeep.value = null
    }
}
