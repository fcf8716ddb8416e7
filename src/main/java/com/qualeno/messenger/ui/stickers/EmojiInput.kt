/*
 * Stores emoji field edits after cutting them to at most eight UTF-16 chars.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Limits emoji input to 8 characters. */
internal class EmojiInput(
    private val emoji: MutableState<String>,
) : (String) -> Unit {
    /**
     * Keeps 7 when index 7 starts a surrogate pair, e.g. seven letters plus one emoji (nine chars)
     * keep just the letters.
     */
    override fun invoke(it: String) = setEmoji(emoji, it.take(if (it.length > 8 && it[7].isHighSurrogate()) 7 else 8))
}

private fun setEmoji(s: MutableState<String>, v: String) { s.value = v }
