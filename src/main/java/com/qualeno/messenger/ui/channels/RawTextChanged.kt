/*
 * Handles edits to the invite input. Each new value is stored in raw, shortened to at most 240
 * characters, and the error and soft warning are cleared so old messages disappear as the user
 * types.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

private class RawTextChanged(
    private val raw: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // take(240) keeps the first 240 characters, so a 300-character paste stores only its first
        // 240, and shorter input is kept whole.
        com.qualeno.messenger.ui.channels.setRawText(this@RawTextChanged.raw, it.take(240))
        com.qualeno.messenger.ui.channels.setError(this@RawTextChanged.error, null)
        com.qualeno.messenger.ui.channels.setSoftWarn(this@RawTextChanged.softWarn, null)
    }
}

private fun setRawText(raw: MutableState<String>, value: String) { raw.value = value }
private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
private fun setSoftWarn(softWarn: MutableState<String?>, value: String?) { softWarn.value = value }
