package com.qualeno.messenger.ui.education

import androidx.compose.runtime.MutableState

// Topic input is capped at 80 characters.
internal fun topicDraftChange(topicDraft: MutableState<String>): (String) -> Unit = { value ->
    topicDraft.value = value.take(80)
}
