/*
 * Draws the channel screen's overflow button and its dropdown in the top bar, driven by shared
 * mutable states. The button and the dropdown share the menu-open state. The button is disabled
 * while the admin-busy flag is set. The items come from channelMenuItems, which gets the states
 * and the repository it may act on.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ChannelDto

import kotlinx.coroutines.CoroutineScope

/**
 * Top bar overflow menu, shown only when the user follows or owns the channel. The menu button is
 * disabled while an admin action is running.
 */
@Composable
fun RowScope.TopBarActions(
    channel: MutableState<ChannelDto?>,
    menuOpen: MutableState<Boolean>,
    adminBusy: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    repository: ChannelRepository,
    channelUuid: String,
    adminFlash: MutableState<String?>,
    error: MutableState<String?>,
    followBusy: MutableState<Boolean>,
    composeOpen: MutableState<Boolean>,
    deleteConfirmOpen: MutableState<Boolean>,
) {
    val dto = channelOf(channel)
    // Nothing is drawn until the channel has loaded. A null isFollowing or isOwner counts as
    // false, so one of them must be exactly true.
    if (dto == null || (dto.isFollowing != true && channelOf(channel)?.isOwner != true)) {
        return
    }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = menuToggle(menuOpen),
            enabled = !isAdminBusy(adminBusy),
            content = topBarMenuIcon,
        )
        DropdownMenu(
            expanded = isMenuOpen(menuOpen),
            onDismissRequest = dismissMenu(menuOpen),
            content = channelMenuItems(
                channel, coroutineScope, adminBusy, menuOpen, repository, channelUuid, adminFlash, error,
                followBusy, composeOpen, deleteConfirmOpen,
            ),
        )
    }
}
