/*
 * Emits five bottom navigation items, Chat, Rooms, Services, Vault and Settings, into the caller's
 * RowScope. Each item's selected flag is worked out from the current tab value on every
 * composition. Each click goes through selectTab with the matching HomeTabs constant plus the
 * overlay and portal states.
 */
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

@Composable
internal fun RowScope.HomeShellNavigationBarItems(
    tab: MutableIntState,
    overlay: MutableState<HomeOverlay>,
    inAppPortal: MutableState<PartnerPortalSpec?>,
) {
            // Reading tab.value during composition subscribes this composable, so any tab change
            // recomposes the bar and moves the highlight.
            val chatSelected = (tab.value == HomeTabs.CHATS)
        // remember with no keys builds each click lambda once and reuses it across recompositions,
        // keeping the tab, overlay and portal states captured on first composition.
        val chatOnClick = remember { { selectTab(tab, overlay, inAppPortal, HomeTabs.CHATS) } }
        NavigationBarItem(selected = chatSelected, onClick = chatOnClick,
                icon = { Icon(Icons.Default.Chat, null) }, label = {
                        Text(
                            "Chat"
                        )
                    })
        val roomsSelected = (tab.value == HomeTabs.ROOMS)
        val roomsOnClick = remember { { selectTab(tab, overlay, inAppPortal, HomeTabs.ROOMS) } }
        NavigationBarItem(selected = roomsSelected, onClick = roomsOnClick,
                icon = { Icon(Icons.Default.Groups, null) }, label = {
                        Text(
                            "Rooms"
                        )
                    })
        // The services item stays highlighted while one of its sub-screens is open
        val servicesSelected = (tab.value == HomeTabs.SERVICES || tab.value == HomeTabs.MARKET_HUB || tab.value == HomeTabs.APPS || tab.value == HomeTabs.ACCOUNT || tab.value == HomeTabs.TOOLS)
        // A click always targets HomeTabs.SERVICES, even when a sub-screen lit the item; with the
        // tab on APPS, Services is selected and a click moves to SERVICES.
        val servicesOnClick = remember { { selectTab(tab, overlay, inAppPortal, HomeTabs.SERVICES) } }
        NavigationBarItem(selected = servicesSelected, onClick = servicesOnClick,
                icon = { Icon(Icons.Default.Phone, null) }, label = {
                        Text(
                            "Services"
                        )
                    })
        // The Vault label is backed by HomeTabs.FRIENDS.
        val vaultSelected = (tab.value == HomeTabs.FRIENDS)
        val vaultOnClick = remember { { selectTab(tab, overlay, inAppPortal, HomeTabs.FRIENDS) } }
        NavigationBarItem(selected = vaultSelected, onClick = vaultOnClick,
                icon = { Icon(Icons.Default.Bookmarks, null) }, label = {
                        Text(
                            "Vault"
                        )
                    })
        // Settings is backed by HomeTabs.ME; every icon passes a null content description, and the
        // text label names the item.
        val settingsSelected = (tab.value == HomeTabs.ME)
        val settingsOnClick = remember { { selectTab(tab, overlay, inAppPortal, HomeTabs.ME) } }
        NavigationBarItem(selected = settingsSelected, onClick = settingsOnClick,
                icon = { Icon(Icons.Default.Settings, null) }, label = {
                        Text(
                            "Settings"
                        )
                    })
}
