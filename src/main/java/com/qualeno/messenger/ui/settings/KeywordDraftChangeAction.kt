/*
 * Text-change callback that stores the draft capped at 40 characters and clears the keyword error
 * unless an add retry is pending.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class KeywordDraftChangeAction(
    private val keywordDraft: MutableState<String>,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(s: String) {
        // take(40) truncates rather than rejects, so pasting 50 characters keeps only the first
        // 40.
        setKeywordDraft(keywordDraft, s.take(40))
        // A pending "add" retry keeps its error visible while the draft is edited.
        if (readKeywordRetryAction(keywordRetryAction) != "add") {
            setKeywordError(keywordError, null)
        }
    }
}

private fun setKeywordDraft(s: MutableState<String>, v: String) { s.value = v }

private fun readKeywordRetryAction(s: MutableState<String?>): String? = s.value
