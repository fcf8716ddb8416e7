/*
 * Reports a live-location API failure to onError as a readable message.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

private fun sendLiveLocationApiError(t: Throwable, onError: (String) -> Unit) {
    onError(ApiError.message(t))
}
