/*
 * Builds the share click handler. For a non-blank URL it closes the menu and opens the system
 * chooser with a plain-text message of the shop name followed by the link on a second line.
 * Otherwise it sets an info message.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState
import android.content.Intent

internal fun shareCatalogueAction(showShareMenu: MutableState<Boolean>, url: String?, name: MutableState<String>, context: Context, info: MutableState<String?>): () -> Unit = {
                    showShareMenu.value = false
                    if (!url.isNullOrBlank()) {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "${name.value} — Larkspur catalogue\n$url",
                            )
                        }
                        // Unlike the send path, a successful share writes nothing to info.
                        context.startActivity(
                            Intent.createChooser(send, "Share catalogue"),
                        )
                    } else {
                        info.value = "No catalogue link yet"
                    }
                }
