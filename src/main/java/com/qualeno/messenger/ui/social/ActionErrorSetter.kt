/*
 * Turns the shared setActionErrorMsg helper into a one-argument callback bound to this screen's
 * error and info states.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class ActionErrorSetter(
    private val error: MutableState<String>,
    private val info: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setActionErrorMsg(error, info, it)
    }
}
