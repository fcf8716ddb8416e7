/*
 * Captures the store and eight state holders, including the draft text, and passes them to
 * tryAddKeyword on each invoke. It takes no keywordsEnabled holder, unlike the retry callables.
 * Because the draft holder is read at call time, the keyword added is whatever the draft holds
 * when invoked.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MuteKeywordStore

internal class TryAddKeywordLambda(
    private val keywordStore: MuteKeywordStore,
    private val keywordDraft: MutableState<String>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordError: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val muteKeywords: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        // The argument order matches the constructor order.
        tryAddKeyword(
            keywordStore,
            keywordDraft,
            keywordsBusy,
            keywordsBusyKind,
            keywordError,
            keywordSoftKeep,
            keywordRetryAction,
            keywordRetryPayload,
            muteKeywords
        )
    }
}
