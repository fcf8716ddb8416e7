/*
 * Builds the caption input handler: it keeps at most the first 700 characters of the input, then
 * passes error and softWarn to dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun CaptionChanged(
    caption: MutableState<String>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
): (String) -> Unit = {
    setCaption(caption, it.take(700))
    dismissHonesty(error, softWarn)
}

private fun setCaption(caption: MutableState<String>, value: String) { caption.value = value }
