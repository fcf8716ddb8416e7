/*
 * Stores pack-name edits cut to their first 80 UTF-16 chars, so a 100-char paste keeps 80.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableState

/** Limits pack name to 80 characters. */
internal class PackNameInput(
    private val packName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) = setPackName(packName, it.take(80))
}

private fun setPackName(s: MutableState<String>, v: String) { s.value = v }
