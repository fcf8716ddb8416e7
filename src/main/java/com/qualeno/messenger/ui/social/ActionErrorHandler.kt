/*
 * Writes an action's message into the error state, either by a direct call to setActionErrorMsg or
 * through a (String) -> Unit callback.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

/**
 * A callback form that hands each reported message to setActionErrorMsg along with this handler's
 * two states.
 */
private class ActionErrorHandler(
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setActionErrorMsg(error, info, it)
    }
}

/** Shows [message] as the action's error ("" clears it). */
@Suppress("UNCHECKED_CAST")
internal fun <T : String?> setActionErrorMsg(error: MutableState<T>, info: MutableState<T>, message: String) {
    error.value = message as T
}
