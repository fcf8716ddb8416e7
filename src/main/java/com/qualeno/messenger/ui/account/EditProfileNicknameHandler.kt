/*
 * Returns a change callback that stores the nickname in shared state, keeping at most its first 40
 * characters.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun EditProfileNicknameHandler(nicknameState: MutableState<String>): (String) -> Unit =
    { value -> nicknameState.value = value.take(40) }
