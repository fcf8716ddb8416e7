/*
 * Saves the chat's composer draft when a Compose DisposableEffect is torn down. It reads the
 * latest editing, draft and reply states at dispose time, so the stored values are what the user
 * last had rather than what was captured when the effect started.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import com.qualeno.messenger.data.DraftStore
import com.qualeno.messenger.data.api.MessageDto

internal class DraftSaveOnDispose(
    private val draftStore: DraftStore,
    private val uuid: String,
    private val editingLatest: State<MessageDto?>,
    private val draftLatest: State<String>,
    private val replyLatest: State<MessageDto?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Drafts are only saved when no message is being edited.
        if (
            editing(editingLatest) == null
        ) {
            // The reply is read three times; when it is null, the stored reply uuid, preview and
            // type are all null.
            draftStore.set(
                uuid,
                draft(draftLatest),
                (reply(replyLatest))?.uuid,
                
                    (reply(replyLatest))?.let { chatMessagePreview(it) },
                (reply(replyLatest))?.type,
                sync = true,
            )
        }
    }
}

private fun editing(editingLatest: State<MessageDto?>): MessageDto? = editingLatest.value

private fun draft(draftLatest: State<String>): String = draftLatest.value

private fun reply(replyLatest: State<MessageDto?>): MessageDto? = replyLatest.value
