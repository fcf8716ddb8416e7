/*
 * Draws the storefront top-bar share control, with one MutableState flag deciding whether its menu
 * is shown. The icon sets the flag and a dismiss request clears it. Each menu item clears the flag
 * before doing its work, so the menu never stays open after a choice. Results reach the user only
 * as text written to the caller-owned info state.
 */
package com.qualeno.messenger.ui.market

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.core.net.toUri

/**
 * Storefront top bar actions: a share button that opens a menu for copying, opening
 * and sending the catalogue link.
 */
internal class StorefrontTopBarActions(
    private val showShareMenu: MutableState<Boolean>,
    private val catalogueUrl: MutableState<String>,
    private val businessSlug: MutableState<String>,
    private val clipboard: ClipboardManager,
    private val info: MutableState<String?>,
    private val context: Context,
    private val name: MutableState<String>,
    private val onSendCatalogueInChat: (String, String) -> Unit,
) {
    /**
     * Must be called from composition, because reading showShareMenu here is what makes the menu
     * open and close when the flag changes.
     */
    @Composable
    fun invoke(topAppBar: RowScope) {
        // The Box serves as the dropdown's anchor, so the menu opens next to the share icon.
        Box {
            IconButton(onClick = { showShareMenu.value = true }) {
                Icon(
                    imageVector = Icons.Outlined.Share,
                    contentDescription = "Share",
                )
            }
            DropdownMenu(
                expanded = showShareMenu.value,
                onDismissRequest = { showShareMenu.value = false },
            ) {
                // Read once per composition of the menu content, so all item clicks use the URL
                // that was current when the menu was composed.
                val url = catalogueUrl.value
                DropdownMenuItem(
                    text = { Text("Copy catalogue link") },
                    onClick = {
                        showShareMenu.value = false
                        clipboard.setText(AnnotatedString(url))
                        info.value = "Catalogue link copied — share with buyers"
                    },
                )
                // Only ActivityNotFoundException is caught here, so any other exception thrown by
                // startActivity still propagates.
                DropdownMenuItem(
                    text = { Text("Open catalogue link") },
                    onClick = {
                        showShareMenu.value = false
                        try {
                            // If no app can handle the link, the exception is caught and the info
                            // message tells the user the link could not be opened.
                            context.startActivity(Intent("android.intent.action.VIEW", url.toUri()))
                        } catch (e: ActivityNotFoundException) {
                            info.value = "No app can open the catalogue link"
                        }
                    },
                )
                // A slug that is empty or only whitespace counts as missing: the clipboard is left
                // unchanged and the user is told how to create one.
                DropdownMenuItem(
                    text = { Text("Copy business link") },
                    onClick = {
                        showShareMenu.value = false
                        val slug = businessSlug.value
                        if (slug.isNotBlank()) {
                            clipboard.setText(AnnotatedString(slug))
                            info.value = "Business link copied"
                        } else {
                            info.value = "No slug yet — open Edit storefront and tap Create"
                        }
                    },
                )
                // Passes the URL captured above together with the store name read at click time,
                // in that order.
                DropdownMenuItem(
                    text = { Text("Send catalogue in active chat") },
                    onClick = {
                        showShareMenu.value = false
                        onSendCatalogueInChat(url, name.value)
                    },
                )
            }
        }
    }
}
