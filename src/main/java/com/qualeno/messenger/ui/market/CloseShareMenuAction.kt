/*
 * Builds a click handler that hides the share menu by clearing its flag.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal fun closeShareMenuAction(showShareMenu: MutableState<Boolean>): () -> Unit = { showShareMenu.value = false }
