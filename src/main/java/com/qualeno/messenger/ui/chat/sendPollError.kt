/*
 * Turns a failed poll send into a readable message for onError.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

internal fun sendPollError(t: Throwable, onError: (String) -> Unit) {
    onError(ApiError.message(t))
}
