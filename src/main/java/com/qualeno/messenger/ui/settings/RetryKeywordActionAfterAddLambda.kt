/*
 * Bundles a MuteKeywordStore and nine MutableState holders into a no-argument callable that hands
 * them all to retryKeywordAction. The holders themselves are kept, not their values, so that call
 * reads each state as it stands when invoked, and anything it writes shows up in the same holders
 * the caller observes.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MuteKeywordStore

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain no-argument callback is
 * expected.
 */
internal class RetryKeywordActionAfterAddLambda(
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
        // Arguments follow the constructor order one for one; nothing is cached between calls, so
        // repeated invocations act on current state.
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
