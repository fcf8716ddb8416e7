/*
 * Callback that closes the keywords editor by writing false into the keywordsEditor state through
 * a private setter.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class CloseKeywordsEditorAction(
    private val keywordsEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setKeywordsEditor(keywordsEditor, false)
    }
}

private fun setKeywordsEditor(s: MutableState<Boolean>, v: Boolean) { s.value = v }
