/*
 * Turns the current query text into a GIF search. When invoked, it reads and trims the query, then
 * passes the resulting term to runSearch together with the repository and the busy, error,
 * soft-warning, results, source, message and flash states.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

internal class RunSearchAction(
    private val query: androidx.compose.runtime.MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val softWarn: androidx.compose.runtime.MutableState<String?>,
    private val chat: ChatRepository,
    private val results: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.GifResultDto>>,
    private val source: androidx.compose.runtime.MutableState<String?>,
    private val message: androidx.compose.runtime.MutableState<String?>,
    private val flash: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    /**
     * Trimming comes before the blank check, so "  cats " searches "cats" and "   " searches the
     * default term.
     */
    override fun invoke() {
        // A blank query falls back to a default search term.
        val q = query.readQuery().trim().ifBlank { "happy" }
        // The query state itself is never rewritten here, so the field keeps its text even when
        // the default term is used.
        runSearch(
            scope,
            busy,
            error,
            softWarn,
            chat,
            results,
            source,
            message,
            flash,
            q,
        )
    }
}

/**
 * The value is read at invocation time, so each run uses the latest query text rather than the
 * text present at construction.
 */
private fun androidx.compose.runtime.MutableState<String>.readQuery(): String = value
