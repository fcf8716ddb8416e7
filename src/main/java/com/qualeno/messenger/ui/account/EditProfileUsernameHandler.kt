/*
 * Returns a change callback that cleans the username before storing it in shared state.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Letters and digits of any script pass, plus underscores; filtering runs before truncation, so "a
 * b!c" becomes "abc" and the 40-character cap counts only kept characters.
 */
@Composable
private fun EditProfileUsernameHandler(usernameState: MutableState<String>): (String) -> Unit =
    { value ->
        usernameState.value = value
            .filter { it.isLetterOrDigit() || it == '_' }
            .take(40)
    }
