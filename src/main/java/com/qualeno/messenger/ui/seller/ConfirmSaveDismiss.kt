/*
 * Acts as a no-argument callback that sets the shared Compose boolean state back to false.
 */
package com.qualeno.messenger.ui.seller

class ConfirmSaveDismiss(
    private val profileSaveConfirmedLocal: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        profileSaveConfirmedLocal.value = false
    }
}
