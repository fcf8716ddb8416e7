/*
 * Turns a failed event send into a readable error message for onError.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

internal fun sendEventError(t: Throwable, onError: (String) -> Unit) {
    onError(ApiError.message(t))
}
