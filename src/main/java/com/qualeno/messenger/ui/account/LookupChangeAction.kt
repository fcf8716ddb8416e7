/*
 * Stores each edit of the lookup text and clears the earlier result and error, which belonged to
 * the old text.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.UsernameProfileDto

private class LookupChangeAction(
    private val lookup: MutableState<String>,
    private val lookedUp: MutableState<UsernameProfileDto?>,
    private val error: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        lookup.writeLookup(value)
        // Without this, a profile found for the old text would stay on screen.
        lookedUp.writeLookedUp(null)
        error.writeError(null)
    }
}

private fun MutableState<String>.writeLookup(value: String) { this.value = value }

private fun MutableState<UsernameProfileDto?>.writeLookedUp(value: UsernameProfileDto?) { this.value = value }

private fun MutableState<String?>.writeError(value: String?) { this.value = value }
