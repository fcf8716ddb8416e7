package com.qualeno.messenger.ui.market

/**
 * Setting the flag shows the share menu. Each menu action clears it again.
 */
private val openShareMenuAction: () -> Unit = { showShareMenu.value = true }
