/*
 * Supplies the top-bar action buttons for the contacts screen, a search toggle and an invite share
 * button. Both buttons are hidden while search is open. The share button delegates to inviteShare
 * with the context and the invite-related state holders.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.ContactsTopBarActions(
    searchOpenState: MutableState<Boolean>,
    context: Context,
    needsUsernameInviteState: MutableState<Boolean>,
    inviteMessageState: MutableState<String?>,
    infoState: MutableState<String?>,
) {
    // While search is open the row stays empty, and the back arrow is the way to close search.
    if (!searchOpenState.value) {
        // This only opens search and leaves the query alone, because closing through the back
        // arrow already clears it.
        IconButton(onClick = { searchOpenState.value = true }) {
            Icon(Icons.Default.Search, "Search")
        }
        IconButton(
            onClick = {
                inviteShare(
                    context = context,
                    needsUsernameInviteState = needsUsernameInviteState,
                    inviteMessageState = inviteMessageState,
                    infoState = infoState,
                )
            },
        ) {
            Icon(Icons.Default.Share, "Invite")
        }
    }
}
