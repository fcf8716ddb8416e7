/*
 * Each call adds one to the shared retryKey, for example 0 to 1.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class RetryPlayback(
    private val retryKey: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        retryKey.value += 1
    }
}
