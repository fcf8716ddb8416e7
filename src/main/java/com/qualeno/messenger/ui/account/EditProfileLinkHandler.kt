/*
 * Returns a change callback that stores the profile link, dropping characters past 255; shorter
 * input passes unchanged.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun EditProfileLinkHandler(profileLinkState: MutableState<String>): (String) -> Unit =
    { value -> profileLinkState.value = value.take(255) }
