/*
 * Dismisses the add sheet by setting its shared showAddSheet state to false.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class FriendsScreenCloseSheetLambda(
    private val showAddSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddSheet.value = false
    }
}
