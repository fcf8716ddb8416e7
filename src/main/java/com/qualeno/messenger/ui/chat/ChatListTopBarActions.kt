/*
 * Renders a more-options icon button and the dropdown menu it opens. One caller-owned
 * MutableState<Boolean>, menuOpen, is handed to the opener, the dismiss handler, the expanded
 * check and every item's click handler. Each item's click goes through a small action object built
 * from the caller's callback and menuOpen. Most of these objects are kept with remember, keyed on
 * their callback. The logout handler also receives the coroutine scope and the auth repository.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.qualeno.messenger.R
import com.qualeno.messenger.data.AuthRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Overflow-menu actions for the chat list top bar. A composable RowScope function object: the top
 * bar's actions lambda calls its invoke with its RowScope. Every item callback comes from the
 * caller.
 */
internal class ChatListTopBarActions(
    private val menuOpen: MutableState<Boolean>,
    private val onNewGroup: () -> Unit,
    private val onOpenBroadcasts: () -> Unit,
    private val onCommunities: () -> Unit,
    private val onOpenStatus: () -> Unit,
    private val onOpenPublicRooms: () -> Unit,
    private val onOpenFriends: () -> Unit,
    private val onOpenContacts: () -> Unit,
    private val onMyShop: () -> Unit,
    private val onOpenAbout: () -> Unit,
    private val onOpenStarred: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val scope: CoroutineScope,
    private val auth: AuthRepository,
    private val onLogout: () -> Unit,
    private val onOpenChatLists: () -> Unit = {},
) : @Composable (RowScope) -> Unit {
    // Holds no open/closed state of its own; that lives in the caller's menuOpen, so recreating
    // this object with the same MutableState keeps the menu's state.
    @Composable
    override fun invoke(
        topBar: RowScope,
    ) {
        // The Box wraps both the icon button and the DropdownMenu, so the menu is positioned
        // against this Box, which takes the button's bounds.
        Box {
            // Remembered without a key, so one opener object is created for this composition
            // position and reused on every recomposition.
            val openMenu = remember { ChatListOpenMenu(menuOpen) }
            IconButton(openMenu) {
                Icon(
                    Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.menu)
                )
            }
            // Called on every composition rather than remembered, so the expanded flag is read
            // again from menuOpen each time.
            val menuExpanded = isChatListMenuOpen(menuOpen)
            // Passed to DropdownMenu as onDismissRequest, which Material 3 calls when the user
            // taps outside the menu or presses back.
            val dismissMenu = remember { ChatListDismissMenu(menuOpen) }
            DropdownMenu(
                menuExpanded,
                dismissMenu
            ) {
                // Each remember is keyed on its callback alone. A new callback instance rebuilds
                // the action object, while an unchanged one is reused, so the item does not get a
                // new onClick object on each recomposition.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.new_group)) },
                    onClick = remember(onNewGroup) {
                        ChatListNewGroupAction(onNewGroup, menuOpen)
                    },
                    leadingIcon = { Icon(Icons.Default.Group, null) }
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.broadcasts_title)) },
                    onClick = remember(onOpenBroadcasts) {
                        ChatListOpenBroadcastsClick(onOpenBroadcasts, menuOpen)
                    },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.Send, null) }
                )
                // The rows from Communities through My shop pass no leadingIcon, so they show text
                // only.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.communities)) },
                    onClick = remember(onCommunities) {
                        ChatListCommunitiesClick(onCommunities, menuOpen)
                    }
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.status_title)) },
                    onClick = remember(onOpenStatus) {
                        ChatListOpenStatusClick(onOpenStatus, menuOpen)
                    }
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.public_rooms_title)) },
                    onClick = remember(onOpenPublicRooms) {
                        ChatListOpenPublicRoomsClick(onOpenPublicRooms, menuOpen)
                    }
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.find_friends)) },
                    onClick = remember(onOpenFriends) {
                        ChatListOpenFriendsClick(onOpenFriends, menuOpen)
                    }
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.contacts_title)) },
                    onClick = remember(onOpenContacts) {
                        ChatListOpenContactsClick(onOpenContacts, menuOpen)
                    }
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.my_shop)) },
                    onClick = remember(onMyShop) { ChatListMyShopClick(onMyShop, menuOpen) }
                )
                // Unlike the earlier icons, which have a null description, Info and later Star
                // carry the title as contentDescription, so accessibility services announce them.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.about_title)) },
                    onClick = remember(onOpenAbout) {
                        ChatListOpenAboutClick(onOpenAbout, menuOpen)
                    },
                    leadingIcon = {
                        Icon(
                            Icons.Default.Info,
                            contentDescription = stringResource(R.string.about_title)
                        )
                    }
                )
                // The only item whose click is an inline lambda. It sets menuOpen to false first,
                // then calls onOpenChatLists, so with the default empty lambda a click just closes
                // the menu.
                DropdownMenuItem(
                    text = { Text("Lists") },
                    onClick = { menuOpen.value = false; onOpenChatLists() },
                )
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.starred_title)) },
                    onClick = remember(onOpenStarred) {
                        ChatListStarredAction(onOpenStarred, menuOpen)
                    },
                    leadingIcon = {
                        Icon(Icons.Default.Star, contentDescription = stringResource(R.string.starred_title))
                    }
                )
                // The logout item below builds ChatListLogoutClick directly in the argument. Each
                // recomposition therefore hands DropdownMenuItem a fresh object carrying the
                // current scope, auth and onLogout.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.settings_title)) },
                    onClick = remember(onOpenSettings) {
                        ChatListSettingsAction(onOpenSettings, menuOpen)
                    },
                    leadingIcon = { Icon(Icons.Default.Settings, null) }
                )
                // Logout action is rebuilt on every composition, not remembered.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.log_out)) },
                    onClick = ChatListLogoutClick(scope, menuOpen, auth, onLogout),
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, null) }
                )
            }
        }
    }
}
