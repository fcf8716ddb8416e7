/*
 * Sets disappearPicker to true to open the picker, but does nothing while defaultDisappearBusy is
 * true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class DisappearPickAction(private val defaultDisappearBusy: MutableState<Boolean>, private val disappearPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        if (defaultDisappearBusy.value) {} else disappearPicker.value = true
    }
}
