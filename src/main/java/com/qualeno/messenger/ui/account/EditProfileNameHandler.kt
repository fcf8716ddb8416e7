/*
 * Returns a change callback that stores the name cut to 80 characters, so a 100-character paste
 * keeps its first 80.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun EditProfileNameHandler(nameState: MutableState<String>): (String) -> Unit =
    { value -> nameState.value = value.take(80) }
