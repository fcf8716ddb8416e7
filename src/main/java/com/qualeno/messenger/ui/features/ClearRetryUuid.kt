package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

/**
 * Click handler that resets toggleRetryUuid to null.
 */
internal class ClearRetryUuid(
    private val toggleRetryUuid: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        toggleRetryUuid.value = null
    }
}
