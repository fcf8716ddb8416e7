/*
 * Zero-argument callback that gives expandCall the PiP busy and hint states, the minimized and
 * in-PiP flags and the error state. Because these are live holders rather than copied values,
 * expandCall sees their current contents each time.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class PipExpandAction(
    private val pipBusyDelegate: MutableState<Boolean>,
    private val pipHintDelegate: MutableState<String?>,
    private val callMinimizedDelegate: MutableState<Boolean>,
    private val inPipModeDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        expandCall(
            pipBusyDelegate, pipHintDelegate, callMinimizedDelegate, inPipModeDelegate, errorDelegate,
        )
    }
}
