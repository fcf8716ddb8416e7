/*
 * Callback that reports a browse failure through setActionErrorMsg, bound to the shared error and
 * info states.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class SetBrowseErrorMsg(
    private val error: MutableState<String>,
    private val info: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setActionErrorMsg(error, info, it)
    }
}
