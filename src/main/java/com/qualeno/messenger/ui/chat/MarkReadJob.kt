/*
 * Calls the repository's markRead for one conversation uuid when invoked.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

/** Marks the conversation read; failures are ignored. */
internal class MarkReadJob(
    private val chat: ChatRepository,
    private val uuid: String,
) {
    suspend operator fun invoke(jobScope: CoroutineScope) {
        // The Result is dropped, so no exception reaches the caller.
        runCatching { chat.markRead(uuid) }
    }
}
