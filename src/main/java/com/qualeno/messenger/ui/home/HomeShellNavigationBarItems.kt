package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.apps.PartnerPortalSpec

/**
 * Draws the five bottom-bar items in order; each item's index in `tab` matches its position, 0 for
 * Chat through 4 for Settings.
 */
@Composable
internal fun RowScope.HomeShellNavigationBarItems(
    tab: MutableIntState,
    overlay: MutableState<HomeOverlay>,
    inAppPortal: MutableState<PartnerPortalSpec?>,
) {
            // Selection is a plain index match, so each item is highlighted only for its own
            // index.
            val chatSelected = (tab.value == 0)
        // `remember` has no keys, so the click lambda keeps the state holders from the first
        // composition. It reads their values only when clicked.
        val chatOnClick = remember { { selectTab(tab, overlay, inAppPortal, 0) } }
        NavigationBarItem(selected = chatSelected, onClick = chatOnClick,
                icon = { Icon(Icons.Default.Chat, null) }, label = {
                        Text(
                            "Chat"
                        )
                    })
        val roomsSelected = (tab.value == 1)
        val roomsOnClick = remember { { selectTab(tab, overlay, inAppPortal, 1) } }
        NavigationBarItem(selected = roomsSelected, onClick = roomsOnClick,
                icon = { Icon(Icons.Default.Groups, null) }, label = {
                        Text(
                            "Rooms"
                        )
                    })
        // The services item stays highlighted while one of its sub-screens is open
        val servicesSelected = (tab.value == 2 || tab.value == 13 || tab.value == 16 || tab.value == 14 || tab.value == 15)
        // A click always goes to tab 2, even from one of the sub-screens 13 to 16.
        val servicesOnClick = remember { { selectTab(tab, overlay, inAppPortal, 2) } }
        NavigationBarItem(selected = servicesSelected, onClick = servicesOnClick,
                icon = { Icon(Icons.Default.Phone, null) }, label = {
                        Text(
                            "Services"
                        )
                    })
        val vaultSelected = (tab.value == 3)
        val vaultOnClick = remember { { selectTab(tab, overlay, inAppPortal, 3) } }
        NavigationBarItem(selected = vaultSelected, onClick = vaultOnClick,
                icon = { Icon(Icons.Default.Bookmarks, null) }, label = {
                        Text(
                            "Vault"
                        )
                    })
        val settingsSelected = (tab.value == 4)
        val settingsOnClick = remember { { selectTab(tab, overlay, inAppPortal, 4) } }
        NavigationBarItem(selected = settingsSelected, onClick = settingsOnClick,
                icon = { Icon(Icons.Default.Settings, null) }, label = {
                        Text(
                            "Settings"
                        )
                    })
}
