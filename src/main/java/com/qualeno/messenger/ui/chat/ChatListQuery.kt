package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Stores the search text of the chat list; the list is filtered on it as it is typed. */
internal fun setChatListQuery(query: MutableState<String>, value: String) {
    query.value = value
}
