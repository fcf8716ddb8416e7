/*
 * Wraps the same store and nine state holders as RetryKeywordActionAfterAddLambda, with matching
 * field and argument order, and forwards them to retryKeywordAction when invoked. Since only
 * references to the MutableState objects are held, each invocation sees the live values of draft,
 * busy flags, error, retry fields and the keyword list.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MuteKeywordStore

internal class RetryKeywordActionLambda(
    private val keywordRetryAction: MutableState<String?>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordStore: MuteKeywordStore,
    private val muteKeywords: MutableState<List<String>>,
    private val keywordsEnabled: MutableState<Boolean>,
    private val keywordError: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val keywordDraft: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Argument order here must keep matching retryKeywordAction's parameter list; the types
        // alone do not tell the three MutableState<String?> retry and busy-kind holders apart.
        retryKeywordAction(
            keywordRetryAction,
            keywordsBusy,
            keywordsBusyKind,
            keywordStore,
            muteKeywords,
            keywordsEnabled,
            keywordError,
            keywordSoftKeep,
            keywordRetryPayload,
            keywordDraft
        )
    }
}
