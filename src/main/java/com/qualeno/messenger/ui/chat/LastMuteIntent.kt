/*
 * Represents a mute choice as one of three cases: unmute, until an ISO string, or a duration
 * string.
 */
package com.qualeno.messenger.ui.chat

internal sealed class LastMuteIntent {
    data object Unmute : LastMuteIntent()

    data class UntilIso(
        val iso: String,
    ) : LastMuteIntent()

    data class Duration(
        val value: String,
    ) : LastMuteIntent()
}
