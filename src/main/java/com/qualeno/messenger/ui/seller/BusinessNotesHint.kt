/*
 * Shows a hint text picked from a shared business-profile-type state; the state is read during
 * composition, so the text updates whenever that value changes.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BusinessNotesHint(
    private val businessProfileType: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = when (readBusinessProfileType(businessProfileType)) {
                "freelancer" -> "Booking notes…"
                else -> "Pickup hours, delivery notes…"
            },
        )
    }
}

private fun <T> readBusinessProfileType(state: androidx.compose.runtime.MutableState<T>): T = state.value
