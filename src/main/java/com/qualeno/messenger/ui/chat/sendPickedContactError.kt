/*
 * Reports a failed contact send to onError as a readable message.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

private fun sendPickedContactError(t: Throwable, onError: (String) -> Unit) {
    onError(ApiError.message(t))
}
