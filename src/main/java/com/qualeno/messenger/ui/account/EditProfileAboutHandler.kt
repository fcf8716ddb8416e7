/*
 * Returns a change callback that writes the about text into shared state, keeping only its first
 * 140 UTF-16 characters.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun EditProfileAboutHandler(aboutState: MutableState<String>): (String) -> Unit =
    { value -> aboutState.value = value.take(140) }
