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
 * Builds the top bar's action slot from hoisted state the caller owns. The buttons are hidden
 * while search is open.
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
        IconButton(onClick = { searchOpen.value = true }) {
            Icon(Icons.Filled.Search, contentDescription = "Search")
        }
        // The Box anchors the dropdown to the overflow button's top-start corner.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { menuOpen.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "More")
            }
            DropdownMenu(
                expanded = menuOpen.value,
                onDismissRequest = { menuOpen.value = false },
            ) {
                DropdownMenuItem(
                    text = { Text("Sync contacts") },
                    onClick = {
                        menuOpen.value = false
                        needsUsernameInvite.value = false
                        val granted =
                            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                                PackageManager.PERMISSION_GRANTED
                        if (!granted) {
                            // Without the permission, this only sets a message and returns.
                            // Previous matches and the device count are left as they were.
                            error.value = "Allow contacts permission in system settings to sync."
                            return@DropdownMenuItem
                        }
                        scope.launch {
                            // Previous error, invite message and explanation are cleared before
                            // reading, so only this run's outcome shows.
                            syncing.value = true
                            error.value = null
                            inviteMessage.value = null
                            showWhy.value = false
                            runCatching {
                                val rows = readDeviceContacts(context)
                                deviceCount.value = rows.size
                                val resp =
                                    social.matchContacts(emptyList(), rows.mapNotNull { it.email }.distinct())
                                matched.value = resp.matched
                            }.onFailure {
                                // A failure in either the read or the match clears the matches and
                                // zeroes the count, so stale results don't remain. "Sync failed"
                                // is used when the exception has no message.
                                error.value = it.message ?: "Sync failed"
                                matched.value = emptyList()
                                deviceCount.value = 0
                            }
                            // Reached on success and failure alike, so the syncing flag is always
                            // reset.
                            syncing.value = false
                        }
                    },
                )
                DropdownMenuItem(
                    text = { Text("Invite by email or username") },
                    onClick = {
                        menuOpen.value = false
                        needsUsernameInvite.value = false
                        val tree = ContactsDeviceReader.tryOpenGmailContactsTree(context)
                        if (!tree) {
                            // If the contacts tree can't be opened, this falls back to the
                            // username invite and clears earlier messages.
                            needsUsernameInvite.value = true
                            inviteMessage.value = null
                            error.value = null
                        }
                    },
                )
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
