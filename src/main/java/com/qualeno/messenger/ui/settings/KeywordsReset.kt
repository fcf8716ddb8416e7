/*
 * Callback bound to opening the mute keyword editor; it clears five pieces of draft, error and
 * retry state before the shared reload helper runs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MuteKeywordStore

// Opens the keyword editor with a clean draft and reloads the keywords from the store.
internal class KeywordsReset(
    private val keywordDraft: MutableState<String>,
    private val keywordError: MutableState<String?>,
    private val keywordRetryAction: MutableState<String?>,
    private val keywordRetryPayload: MutableState<String?>,
    private val keywordSoftKeep: MutableState<String?>,
    private val keywordsEditor: MutableState<Boolean>,
    private val keywordsBusy: MutableState<Boolean>,
    private val keywordsBusyKind: MutableState<String?>,
    private val keywordStore: MuteKeywordStore,
    private val muteKeywords: MutableState<List<String>>,
    private val keywordsEnabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Clearing the draft, error, retry and soft-keep values first keeps leftovers from an
        // earlier session out of the reopened editor.
        keywordDraft.value = ""
        keywordError.value = null
        keywordRetryAction.value = null
        keywordRetryPayload.value = null
        keywordSoftKeep.value = null
        // The editor is shown before the reload is requested, so it is already visible when the
        // reload starts.
        keywordsEditor.value = true
        // This argument order differs from the constructor's, with keywordSoftKeep before
        // keywordRetryPayload. Keep it matched to reloadKeywordsFromStore's parameters, since
        // several of them share a type.
        reloadKeywordsFromStore(
            keywordsBusy,
            keywordsBusyKind,
            keywordStore,
            muteKeywords,
            keywordsEnabled,
            keywordError,
            keywordRetryAction,
            keywordSoftKeep,
            keywordRetryPayload,
        )
    }
}
