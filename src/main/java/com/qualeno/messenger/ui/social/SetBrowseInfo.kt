/*
 * Callback that shows a browse message by writing it into the shared info state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class SetBrowseInfo(
    private val info: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setInfo(info, it)
    }
}
