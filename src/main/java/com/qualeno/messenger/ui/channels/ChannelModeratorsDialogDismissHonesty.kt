/*
 * Resets the dialog's error and failure state in one call by delegating to a private helper that
 * sets all five holders to null.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

fun ChannelModeratorsDialogDismissHonesty(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    lastFailUserId: MutableState<Long?>,
    lastFailName: MutableState<String?>
) {
    dismissHonesty(error, softWarn, lastFailKind, lastFailUserId, lastFailName)
}

/** Clears the error, the warning and the recorded failure (kind, user, name). */
private fun dismissHonesty(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    lastFailUserId: MutableState<Long?>,
    lastFailName: MutableState<String?>,
) {
    // The call can be repeated, since holders that are already null simply stay null.
    error.value = null
    softWarn.value = null
    lastFailKind.value = null
    lastFailUserId.value = null
    lastFailName.value = null
}
