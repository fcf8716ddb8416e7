/*
 * Builds a text-change callback that stores input in the artist state, cut to 120 characters.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private fun ArtistChangeHandler(artistState: MutableState<String>) = { s: String -> setArtist(artistState, s.take(120)) }

private fun setArtist(artistState: MutableState<String>, value: String) { artistState.value = value }
