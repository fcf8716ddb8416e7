/*
 * Asks the repository to end the call and discards any exception that end throws.
 */
package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.CallRepository

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.endCallQuietly(calls: CallRepository, uuid: String) {
    runCatching { calls.end(uuid) }
}
