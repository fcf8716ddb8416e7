/*
 * Callback whose invoke takes no input and passes the held history-info state with true to
 * setHistoryInfo.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

/** Opens the history info sheet. */
internal class HistoryInfoOpenAction(
    private val chat: ChatRepository,
    private val historyInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setHistoryInfo(historyInfo, true)
    }
}
