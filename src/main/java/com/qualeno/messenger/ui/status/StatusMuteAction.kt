/*
 * Holds one group and, when invoked, writes it into the shared mute-target state.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class StatusMuteAction(
    private val group: StatusFeedGroupDto,
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : () -> Unit {
    override fun invoke() {
        muteTarget.value = group
    }
}
