/*
 * Builds a text-change callback for the link field that stores the input, cut to 500 characters,
 * and clears three message states.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun LinkUrlChangeHandler(
    linkUrlState: MutableState<String>,
    errorState: MutableState<String?>,
    softWarnState: MutableState<String?>,
    lastFailKindState: MutableState<String?>,
) = { s: String ->
    setLinkUrl(linkUrlState, s.take(500))
    setError(errorState, null)
    setSoftWarn(softWarnState, null)
    setLastFailKind(lastFailKindState, null)
}

private fun setLinkUrl(linkUrlState: MutableState<String>, value: String) { linkUrlState.value = value }

private fun setSoftWarn(softWarnState: MutableState<String?>, value: String?) { softWarnState.value = value }

private fun setLastFailKind(lastFailKindState: MutableState<String?>, value: String?) { lastFailKindState.value = value }

private fun setError(errorState: MutableState<String?>, value: String?) { errorState.value = value }
