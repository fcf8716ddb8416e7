/*
 * Clears the view-once error uuid and its text together, so no row keeps an error text without its
 * matching uuid.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Setzt den Fehlerzustand der Einmal-Ansicht zurück.
 */
internal class ClearViewOnceErrorAction(
    private val viewOnceErrorUuid: MutableState<String?>,
    private val viewOnceErrorText: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        viewOnceErrorUuid.value = null
        viewOnceErrorText.value = null
    }
}
