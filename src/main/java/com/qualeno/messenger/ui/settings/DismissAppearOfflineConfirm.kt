/*
 * Closes the Appear offline confirmation without changing the pending flag or any saved setting.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class DismissAppearOfflineConfirm(
    private val confirmAppearOffline: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmAppearOffline.value = false
    }
}
