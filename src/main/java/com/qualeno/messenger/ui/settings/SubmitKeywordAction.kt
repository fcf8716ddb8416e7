/*
 * Keyboard-action callback that adds the current draft as a mute keyword by forwarding the store,
 * draft, busy, error, soft-keep, retry and list states to tryAddKeyword.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.MuteKeywordStore

internal class SubmitKeywordAction(
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordStore: MuteKeywordStore,
    private val keywordDraft: MutableState<String>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordError: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val muteKeywords: MutableState<List<String>>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // A submit while keywordsBusy is true does nothing and sets no error; the busy check
        // happens here, before tryAddKeyword is reached.
        if (!isKeywordsBusy(keywordsBusy)) {
            tryAddKeyword(
                keywordStore,
                keywordDraft,
                keywordsBusy,
                keywordsBusyKind,
                keywordError,
                keywordSoftKeep,
                keywordRetryAction,
                keywordRetryPayload,
                muteKeywords,
            )
        }
    }
}
