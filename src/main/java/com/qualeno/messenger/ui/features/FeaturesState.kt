package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

/** State helpers that several screens of this package call with the same shape. */
internal fun setError(error: MutableState<String?>, value: String?) {
    error.value = value
}

internal fun setBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun readLoading(loading: MutableState<Boolean>): Boolean = loading.value

internal fun readError(error: MutableState<String?>): String? = error.value

internal fun setLoadRetryPending(loadRetryPending: MutableState<Boolean>, value: Boolean) {
    loadRetryPending.value = value
}
