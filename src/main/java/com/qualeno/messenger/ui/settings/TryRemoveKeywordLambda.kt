/*
 * Binds one fixed keyword string, kw, together with the store and live state holders, and forwards
 * them to tryRemoveKeyword when invoked. The keyword is frozen at construction, while list, busy,
 * error and retry states are read at call time.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MuteKeywordStore

internal class TryRemoveKeywordLambda(
    private val kw: String,
    private val muteKeywords: MutableState<List<String>>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordError: MutableState<String?>,
    private val keywordStore: MuteKeywordStore,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // kw is the first constructor parameter but the last argument here.
        tryRemoveKeyword(
            muteKeywords,
            keywordsBusy,
            keywordsBusyKind,
            keywordError,
            keywordStore,
            keywordRetryAction,
            keywordRetryPayload,
            keywordSoftKeep,
            kw
        )
    }
}
