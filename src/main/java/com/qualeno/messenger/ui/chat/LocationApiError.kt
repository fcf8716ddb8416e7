/*
 * Reports a location failure to onError, using ApiError's message for the throwable.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

internal fun reportLocationApiError(onError: (String) -> Unit, e: Throwable) {
    onError(ApiError.message(e))
}
