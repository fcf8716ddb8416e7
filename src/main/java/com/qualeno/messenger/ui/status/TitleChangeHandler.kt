/*
 * Builds a text-change callback that stores input in the title state, cut to 120 characters.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun TitleChangeHandler(titleState: MutableState<String>) = { s: String -> setTitle(titleState, s.take(120)) }

private fun setTitle(titleState: MutableState<String>, value: String) { titleState.value = value }
