/*
 * Adapts setLabelSearch to a one-argument callback, passing each new search text along with the
 * held state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class LabelSearchChangeHandler(private val labelSearch: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setLabelSearch(labelSearch, value)
    }
}
