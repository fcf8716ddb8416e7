package com.qualeno.messenger.ui.market

import androidx.compose.ui.text.AnnotatedString

/**
 * Closes the menu first, then copies only a non-blank link. A null or blank link only shows a
 * hint.
 */
private val copyCatalogueLinkAction: () -> Unit = {
                    showShareMenu.value = false
                    if (!url.isNullOrBlank()) {
                        clipboard.setText(AnnotatedString(url))
                        info.value = "Catalogue link copied"
                    } else {
                        info.value = "No catalogue link yet — set slug in My Shop"
                    }
                }
