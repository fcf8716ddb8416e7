/*
 * Callable with no arguments that clears the shared mute target, leaving no group selected for
 * muting.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class CloseMuteDialog(
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : () -> Unit {
    override fun invoke() {
            muteTarget.value = null
        }
}
