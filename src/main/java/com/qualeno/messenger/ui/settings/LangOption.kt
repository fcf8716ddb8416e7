/*
 * Pairs a language code with two display strings, label and native.
 */
package com.qualeno.messenger.ui.settings

internal data class LangOption(val code: String, val label: String, val native: String)
