/*
 * Persists one composer draft per conversation in private SharedPreferences, as up to four string
 * keys: the text, and the reply target's uuid, preview and type. set and clear write these keys in
 * one editor batch. getSnapshot reads them back, turning blank reply fields into null, and
 * allNonBlank lists only the text keys. A draft counts as present when it has non-blank text or a
 * reply target.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/** Per-conversation composer drafts (plain text). */
class DraftStore(
    context: Context,
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun get(conversationUuid: String): String =
        prefs.getString(key(conversationUuid), null).orEmpty()

    fun getSnapshot(conversationUuid: String): DraftSnapshot =
        DraftSnapshot(
            text = get(conversationUuid),
            replyToUuid = prefs.getString(replyKey(conversationUuid), null)?.takeIf { it.isNotBlank() },
            replyPreview = prefs.getString(replyPreviewKey(conversationUuid), null)?.takeIf { it.isNotBlank() },
            replyToType = prefs.getString(replyTypeKey(conversationUuid), null)?.takeIf { it.isNotBlank() },
        )

    fun hasDraft(conversationUuid: String): Boolean {
        val snap = getSnapshot(conversationUuid)
        // Text made only of whitespace, with no reply target, does not count as a draft.
        return snap.text.isNotBlank() || !snap.replyToUuid.isNullOrBlank()
    }

    /** [sync] = commit() (synchronous disk write) instead of apply(). */
    fun set(
        conversationUuid: String,
        text: String,
        replyToUuid: String? = null,
        replyPreview: String? = null,
        replyToType: String? = null,
        sync: Boolean = false,
    ) {
        // Trailing whitespace is dropped before the 4,000-char cap, so text of only spaces counts
        // as blank; if the reply target is also blank, all four keys are removed.
        val trimmed = text.trimEnd().take(MAX_CHARS)
        val edit = prefs.edit()
        if (trimmed.isBlank() && replyToUuid.isNullOrBlank()) {
            edit.remove(key(conversationUuid))
                .remove(replyKey(conversationUuid))
                .remove(replyPreviewKey(conversationUuid))
                .remove(replyTypeKey(conversationUuid))
        } else {
            // Blank text with a reply target removes the text key but keeps the reply.
            if (trimmed.isBlank()) edit.remove(key(conversationUuid)) else edit.putString(key(conversationUuid), trimmed)
            if (!replyToUuid.isNullOrBlank()) {
                edit.putString(replyKey(conversationUuid), replyToUuid)
                // A null preview is stored as an empty string, which getSnapshot reads back as
                // null.
                edit.putString(replyPreviewKey(conversationUuid), replyPreview?.take(120).orEmpty())
                if (!replyToType.isNullOrBlank()) {
                    edit.putString(replyTypeKey(conversationUuid), replyToType.take(40))
                } else {
                    edit.remove(replyTypeKey(conversationUuid))
                }
            } else {
                edit.remove(replyKey(conversationUuid))
                    .remove(replyPreviewKey(conversationUuid))
                    .remove(replyTypeKey(conversationUuid))
            }
        }
        if (sync) edit.commit() else edit.apply()
    }

    fun clear(conversationUuid: String, sync: Boolean = false) {
        val edit = prefs.edit()
            .remove(key(conversationUuid))
            .remove(replyKey(conversationUuid))
            .remove(replyPreviewKey(conversationUuid))
            .remove(replyTypeKey(conversationUuid))
        if (sync) edit.commit() else edit.apply()
    }

    fun allNonBlank(): Map<String, String> {
        val out = mutableMapOf<String, String>()
        for ((k, v) in prefs.all) {
            // Reply keys share the text key's prefix, so any key containing "_reply" is skipped:
            // "draft_abc" yields "abc", while "draft_abc_reply_prev" is ignored.
            if (!k.startsWith(PREFIX) || k.contains("_reply")) continue
            val value = v as? String ?: continue
            if (value.isNotBlank()) out[k.removePrefix(PREFIX)] = value
        }
        return out
    }

    /**
     * The text key is the prefix plus the uuid; the reply keys add suffixes to it.
     */
    private fun key(conversationUuid: String) = "$PREFIX$conversationUuid"

    private fun replyKey(conversationUuid: String) = "${PREFIX}${conversationUuid}_reply"

    private fun replyPreviewKey(conversationUuid: String) = "${PREFIX}${conversationUuid}_reply_prev"

    private fun replyTypeKey(conversationUuid: String) = "${PREFIX}${conversationUuid}_reply_type"

    companion object {
        private const val PREFS = "messenger_drafts"
        private const val PREFIX = "draft_"
        const val MAX_CHARS = 4_000
    }
}
