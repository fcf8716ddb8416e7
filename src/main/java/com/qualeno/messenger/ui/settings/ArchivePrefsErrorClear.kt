/*
 * Clears the archive settings error message by setting the shared state to null.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class ArchivePrefsErrorClear(
    private val archivePrefsError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        archivePrefsError.value = null
    }
}
