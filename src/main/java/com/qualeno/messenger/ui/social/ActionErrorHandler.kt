package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class ActionErrorHandler(
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : (String) -> Unit {
    /**
     * Both states go to setActionErrorMsg, which may update either.
     */
    override fun invoke(it: String) {
        setActionErrorMsg(error, info, it)
    }
}
