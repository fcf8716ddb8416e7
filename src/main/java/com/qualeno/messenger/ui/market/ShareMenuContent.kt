/*
 * Supplies the share dropdown's items as a composable column body. Each composition resolves one
 * URL, and every item's click uses that value. The three items copy the link, open the system
 * chooser, or send through the chat callback. Each item closes the menu by clearing showShareMenu
 * before acting. Any feedback for the user is written to info.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

/**
 * Reading catalogueUrl and businessSlug inside the composable body makes the menu recompose with a
 * new URL when either state changes.
 */
internal fun shareMenuContent(
    catalogueUrl: MutableState<String?>,
    businessSlug: MutableState<String?>,
    showShareMenu: MutableState<Boolean>,
    clipboard: ClipboardManager,
    info: MutableState<String?>,
    context: Context,
    name: MutableState<String>,
    onSendCatalogueInChat: ((String, String) -> Unit)?,
): @Composable (ColumnScope) -> Unit = {
                    // Without a stored catalogue URL, build one from a non-blank business slug
                    val url = catalogueUrl.value
                        ?: businessSlug.value?.takeIf { it.isNotBlank() }?.let {
                            "https://larkspur.example/b/$it"
                        }
                    DropdownMenuItem(
                        text = { Text("Copy link") },
                        onClick = {
                            showShareMenu.value = false
                            if (!url.isNullOrBlank()) {
                                // The fallback triggers only on a null catalogueUrl, so a blank
                                // stored URL is kept as is and then treated as no link. Worked
                                // case: catalogueUrl null and slug "acme" gives the /b/acme link,
                                // while slug null or "   " leaves url null and every item takes
                                // its no-link branch.
                                clipboard.setText(AnnotatedString(url))
                                info.value = "Catalogue link copied"
                            } else {
                                // This message points at the slug because a slug is the only other
                                // source of a URL here.
                                info.value = "No catalogue link yet — set slug in My Shop"
                            }
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Share…") },
                        onClick = {
                            showShareMenu.value = false
                            if (!url.isNullOrBlank()) {
                                // The share item follows the same branches as
                                // shareCatalogueAction: a plain-text ACTION_SEND with the name and
                                // link on two lines.
                                val send = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(
                                        Intent.EXTRA_TEXT,
                                        "${name.value} — Larkspur catalogue\n$url",
                                    )
                                }
                                context.startActivity(
                                    Intent.createChooser(send, "Share catalogue"),
                                )
                            } else {
                                // The share and send items use a shorter no-link message than the
                                // copy item.
                                info.value = "No catalogue link yet"
                            }
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Send in WhatsApp/chat") },
                        onClick = {
                            showShareMenu.value = false
                            if (!url.isNullOrBlank() && onSendCatalogueInChat != null) {
                                // The callback is tried first; it is skipped both when it is null
                                // and when url is blank.
                                onSendCatalogueInChat.invoke(url, name.value)
                            } else if (!url.isNullOrBlank()) {
                                // The share-sheet fallback needs no callback, so sending still
                                // works when the caller passes none.
                                val send = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(
                                        Intent.EXTRA_TEXT,
                                        "${name.value} — Larkspur catalogue\n$url",
                                    )
                                }
                                context.startActivity(
                                    Intent.createChooser(send, "Send catalogue"),
                                )
                                // Only this fallback path sets info after starting the chooser;
                                // the plain Share item does not.
                                info.value = "Pick Larkspur chat from share sheet when available"
                            } else {
                                info.value = "No catalogue link yet"
                            }
                        },
                    )
                }
