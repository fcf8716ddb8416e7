/*
 * Builds the send-in-chat click handler. It closes the share menu, then takes one of three paths.
 * With a usable URL and a chat callback, it hands the link to that callback. With a URL but no
 * callback, it falls back to the system share sheet. With no URL, it reports that no link exists.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.runtime.MutableState
import android.content.Intent

internal fun sendCatalogueAction(showShareMenu: MutableState<Boolean>, url: String?, onSendCatalogueInChat: ((String, String) -> Unit)?, name: MutableState<String>, context: Context, info: MutableState<String?>): () -> Unit = {
                    showShareMenu.value = false
                    if (!url.isNullOrBlank() && onSendCatalogueInChat != null) {
                        // A supplied callback takes precedence over the share sheet and receives
                        // the URL first and the current shop name second.
                        onSendCatalogueInChat.invoke(url, name.value)
                    } else if (!url.isNullOrBlank()) {
                        // name.value is read when the click runs, not when the handler is built,
                        // so edits made after building are included in the text.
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
                        // This message is set right after the chooser starts, whichever app the
                        // user then picks.
                        info.value = "Pick Larkspur chat from share sheet when available"
                    } else {
                        info.value = "No catalogue link yet"
                    }
                }
