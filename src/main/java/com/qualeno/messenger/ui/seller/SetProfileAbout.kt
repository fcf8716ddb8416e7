/*
 * Stores each string it receives as the new about text, replacing the old value whole; an empty
 * string is stored as given.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class SetProfileAbout(
    private val profileAbout: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setProfileAbout(profileAbout, it)
    }
}

private fun <T> setProfileAbout(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
