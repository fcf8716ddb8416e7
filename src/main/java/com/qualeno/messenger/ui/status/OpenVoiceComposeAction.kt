/*
 * Callback for the voice entry of the extra compose menu: the menu is hidden on every call, and
 * voice compose opens only while the shared busy flag is false.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class OpenVoiceComposeAction(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val voiceComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreComposeMenu(moreComposeMenu, false)
        // A call made while busy still closes the menu but leaves nothing open.
        if (!isBusy(busy)) {
            setVoiceComposeOpen(voiceComposeOpen, true)
        }
    }
}

private fun setMoreComposeMenu(moreComposeMenu: MutableState<Boolean>, value: Boolean) { moreComposeMenu.value = value }

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun setVoiceComposeOpen(voiceComposeOpen: MutableState<Boolean>, value: Boolean) { voiceComposeOpen.value = value }
