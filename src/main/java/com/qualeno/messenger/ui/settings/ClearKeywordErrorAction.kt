/*
 * Callback object that clears the keyword error by writing null through the shared setKeywordError
 * below.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearKeywordErrorAction(
    private val keywordError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setKeywordError(keywordError, null)
    }
}

internal fun setKeywordError(s: MutableState<String?>, v: String?) { s.value = v }
