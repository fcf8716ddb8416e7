/*
 * Builds a click handler that shows the share menu by setting its flag.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal fun openShareMenuAction(showShareMenu: MutableState<Boolean>): () -> Unit = { showShareMenu.value = true }
