/*
 * Clears the error text and its failure kind together by setting both states to null.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

private class ClearErrorAction(private val error: MutableState<String?>, private val lastFailKind: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        error.value = null
        lastFailKind.value = null
    }
}
