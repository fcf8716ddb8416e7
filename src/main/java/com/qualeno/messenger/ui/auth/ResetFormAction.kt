/*
 * Returns the form to step 0, emptying the code and pending address and clearing the debug hint,
 * error and info.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun resetForm(
    step: MutableIntState,
    code: MutableState<String>,
    pendingEmail: MutableState<String?>,
    debugHint: MutableState<String?>,
    error: MutableState<String?>,
    info: MutableState<String?>,
    ) {
    setStep(step, 0)
    setCode(code, "")
    setPendingEmail(pendingEmail, "")
    setDebugHint(debugHint, null)
    setError(error, null)
    setInfo(info, null)
}
