/*
 * Builds the trailing top-bar actions for the contact picker: a search button and an overflow menu
 * with sync, invite-share and invite-QR entries. All state lives in MutableState holders owned by
 * the caller, and the returned lambda only reads and writes them. Most of those holders go to
 * SyncContactsAction and InviteShareAction, which return the click handlers for their menu items.
 */
package com.qualeno.messenger.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.core.content.ContextCompat
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Returns a lambda instead of drawing directly, so the caller can pass it as a RowScope actions
 * slot. The lambda recomposes whenever a state read inside it changes.
 */
@Composable
internal fun SelectContactTopBarActions(
    searchOpen: MutableState<Boolean>,
    menuOpen: MutableState<Boolean>,
    social: SocialRepository,
    context: Context,
    scope: CoroutineScope,
    syncing: MutableState<Boolean>,
    error: MutableState<String?>,
    deviceCount: MutableState<Int>,
    matched: MutableState<List<MatchedContactDto>>,
    inviteMessage: MutableState<String?>,
    needsUsernameInvite: MutableState<Boolean>,
    showWhy: MutableState<Boolean>,
    showInviteQr: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    if (!searchOpen.value) {
        // While search is open, both buttons are hidden. This click hides them by setting
        // searchOpen, and nothing here sets it back.
        IconButton(onClick = { searchOpen.value = true }) {
            Icon(Icons.Filled.Search, contentDescription = "Search")
        }
        // The Box anchors the DropdownMenu to the position of the More button.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { menuOpen.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "More")
            }
            DropdownMenu(
                expanded = menuOpen.value,
                onDismissRequest = { menuOpen.value = false },
            ) {
                // SyncContactsAction runs during composition, and its result becomes the click
                // handler, so it is rebuilt each time the menu content recomposes.
                DropdownMenuItem(
                    text = { Text("Sync contacts") },
                    onClick = SyncContactsAction(
                        menuOpen, social, context, scope, syncing, error, deviceCount, matched,
                        inviteMessage, needsUsernameInvite, showWhy,
                    ),
                )
                DropdownMenuItem(
                    text = { Text("Invite by email or username") },
                    onClick = InviteShareAction(menuOpen, context, needsUsernameInvite, inviteMessage, error),
                )
                // Closes the menu and raises showInviteQr in the same handler, so both changes
                // take effect in one recomposition.
                DropdownMenuItem(
                    text = { Text("Show my invite QR") },
                    onClick = {
                        menuOpen.value = false
                        showInviteQr.value = true
                    },
                )
            }
        }
    }
}
