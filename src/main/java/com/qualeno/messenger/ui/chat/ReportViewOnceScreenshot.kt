package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository

/** Reports a screenshot of a view-once message; failures are ignored. */
internal class ReportViewOnceScreenshot(private val chat: ChatRepository, private val mid: String) {
    suspend operator fun invoke() {
        // The result is dropped, so a failed report is never shown or retried.
        runCatching { chat.reportViewOnceScreenshot(mid) }
    }
}
