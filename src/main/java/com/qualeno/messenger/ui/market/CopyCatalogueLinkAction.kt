/*
 * Builds the copy-link click handler. It closes the share menu first, then either copies the URL
 * to the clipboard or writes an info message saying no link exists.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

internal fun copyCatalogueLinkAction(showShareMenu: MutableState<Boolean>, url: String?, clipboard: ClipboardManager, info: MutableState<String?>): () -> Unit = {
                    showShareMenu.value = false
                    if (!url.isNullOrBlank()) {
                        // Null, empty and whitespace-only URLs all skip the copy, so the clipboard
                        // is never given a blank link.
                        clipboard.setText(AnnotatedString(url))
                        info.value = "Catalogue link copied"
                    } else {
                        info.value = "No catalogue link yet — set slug in My Shop"
                    }
                }
