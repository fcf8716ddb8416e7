/*
 * Turns the current search text into a no-argument callback that reads the query state when
 * invoked. It trims the text and passes that term to runSearch, together with the scope, busy flag
 * and result and message states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.GifResultDto
import kotlinx.coroutines.CoroutineScope

internal class QuerySearchAction(
    private val query: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val chat: ChatRepository,
    private val results: MutableState<List<GifResultDto>>,
    private val source: MutableState<String?>,
    private val message: MutableState<String?>,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A blank query falls back to a default search term.
        val q = query.value.trim().ifBlank { "happy" }
        // For example, the text "  cats " is searched as cats, while empty or all-space text is
        // searched as happy.
        runSearch(scope, busy, error, softWarn, chat, results, source, message, flash, q)
    }
}
