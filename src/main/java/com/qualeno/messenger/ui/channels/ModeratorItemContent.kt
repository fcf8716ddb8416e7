/*
 * Renders one moderator row by index, deriving its busy flag, busy label and removability from
 * shared state before passing them to ModeratorRow.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ChannelMemberDto

/** Row content for one moderator; shows a busy label while that moderator is being demoted. */
class ModeratorItemContent(
    private val items: List<ChannelMemberDto>,
    private val busyUserId: MutableState<Long?>,
    private val busyAction: MutableState<String>,
    private val removeTarget: MutableState<ChannelMemberDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // Example: busyUserId 5 with busyAction "demote" labels row 5 "Removing…"; any other
        // action leaves it busy but unlabeled. A null isOwner counts as non-owner.
        ModeratorRow(
            dto,
            busyUserId.value == dto.userId,
            if (busyUserId.value == dto.userId && busyAction.value == "demote") "Removing…" else null,
            dto.isOwner != true && dto.isModerator == true,
            ModeratorRemoveClick(dto, removeTarget),
        )
    }
}
