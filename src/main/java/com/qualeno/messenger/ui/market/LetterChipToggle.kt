/*
 * Toggles the shared letter filter: picking the active letter clears it, and picking any other
 * letter selects it.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class LetterChipToggle(
    private val letter: String,
    private val letterFilter: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // For example, if the filter is "B" and the letter is "B", the result is null; if the
        // filter is null or "A", the result is "B".
        setLetterFilter(letterFilter, if (getLetterFilter(letterFilter) == letter) null else letter)
    }
}

private fun getLetterFilter(letterFilter: MutableState<String?>): String? = letterFilter.value

private fun setLetterFilter(letterFilter: MutableState<String?>, value: String?) { letterFilter.value = value }
