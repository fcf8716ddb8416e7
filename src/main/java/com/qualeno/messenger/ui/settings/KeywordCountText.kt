/*
 * Composable callable that shows the normalized draft length against 40 and the saved keyword
 * count against 20.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.MuteKeywordStore

internal class KeywordCountText(
    private val keywordDraft: MutableState<String>,
    private val muteKeywords: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // Length is taken after MuteKeywordStore.normalize, so a draft whose normalized form has
        // 12 characters, with 3 saved keywords, shows "12/40 · 3/20".
        Text(
            "${MuteKeywordStore.normalize(readKeywordDraft(keywordDraft)).length}/40 · ${readMuteKeywords(muteKeywords).size}/20",
        )
    }
}

private fun readKeywordDraft(s: MutableState<String>): String = s.value

private fun readMuteKeywords(s: MutableState<List<String>>): List<String> = s.value
