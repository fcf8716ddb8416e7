/*
 * Callback that hands the keyword list, busy flag and busy kind, error, retry action and payload,
 * soft-keep state and the store to tryClearKeywords, with no logic of its own.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.MuteKeywordStore

internal class ClearKeywordsAction(
    private val muteKeywords: MutableState<List<String>>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordError: MutableState<String?>,
    private val keywordStore: MuteKeywordStore,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments follow constructor order, so the helper reads and writes the same MutableState
        // instances the caller passed in.
        tryClearKeywords(
            muteKeywords,
            keywordsBusy,
            keywordsBusyKind,
            keywordError,
            keywordStore,
            keywordRetryAction,
            keywordRetryPayload,
            keywordSoftKeep,
        )
    }
}
