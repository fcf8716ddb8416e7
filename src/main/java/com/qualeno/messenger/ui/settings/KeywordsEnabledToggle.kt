/*
 * Switch callback that passes the requested value, with every keyword state holder and the store,
 * to trySetKeywordsEnabled. It never sets keywordsEnabled itself; any change to it is left to that
 * function.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MuteKeywordStore

internal class KeywordsEnabledToggle(
    private val keywordsEnabled: MutableState<Boolean>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordError: MutableState<String?>,
    private val keywordStore: MuteKeywordStore,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        // Several parameters share the type MutableState<String?>, so swapping two of them would
        // still compile but send values to the wrong state.
        trySetKeywordsEnabled(
            keywordsEnabled,
            keywordsBusy,
            keywordsBusyKind,
            keywordError,
            keywordStore,
            keywordRetryAction,
            keywordRetryPayload,
            keywordSoftKeep,
            v,
        )
    }
}
