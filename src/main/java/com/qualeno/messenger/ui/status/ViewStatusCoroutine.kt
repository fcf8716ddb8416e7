package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.StatusRepository

/**
 * Errors from view are swallowed here and never reach the caller's scope.
 */
internal class ViewStatusCoroutine(
    private val statuses: StatusRepository,
    private val uuid: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Marking a status as viewed is best-effort; failures are ignored.
        runCatching { statuses.view(uuid) }
    }
}
