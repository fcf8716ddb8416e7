/*
 * Wraps setInfo as a (String) -> Unit bound to one info message state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class SetInfoAction(
    private val infoMsg: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setInfo(infoMsg, it)
    }
}
