/*
 * Switch callback that passes the requested value, with the enabled flag, busy states, error,
 * retry, soft-keep states and store, to trySetKeywordsEnabled.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.MuteKeywordStore

internal class KeywordsEnabledChangeAction(
    private val keywordsEnabled: MutableState<Boolean>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordError: MutableState<String?>,
    private val keywordStore: MuteKeywordStore,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        // The requested value b goes last and unchanged; whether keywordsEnabled actually changes
        // is decided in the helper, not here.
        trySetKeywordsEnabled(
            keywordsEnabled,
            keywordsBusy,
            keywordsBusyKind,
            keywordError,
            keywordStore,
            keywordRetryAction,
            keywordRetryPayload,
            keywordSoftKeep,
            b,
        )
    }
}
