/*
 * Click handler that sets the flag that shows the auto-lock options.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class LockFolderShowAutoLock(private val showAutoLock: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        showAutoLock.value = true
    }
}
