/*
 * Wraps setActionErrorMsg as a (String) -> Unit bound to the error and info message states it
 * updates.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class SetActionErrorAction(
    private val errorMsg: MutableState<String>,
    private val infoMsg: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        setActionErrorMsg(errorMsg, infoMsg, it)
    }
}
