/*
 * Forwards each new query string, together with the shared query state, to setChatListQuery.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatListQueryChangeHandler(
    private val query: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setChatListQuery(query, it)
    }
}
