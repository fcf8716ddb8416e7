package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * A label given in Persian and English: the Persian text when the UI language is Persian ("fa"),
 * the English text otherwise.
 */
@Composable
internal fun LocalizedEN(fa: String, en: String) {
    val language = LocalConfiguration.current.locales[0]?.language
    Text(if (language == "fa") fa else en)
}
