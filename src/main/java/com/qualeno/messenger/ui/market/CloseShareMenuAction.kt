package com.qualeno.messenger.ui.market

/**
 * Clearing the flag hides the share menu without running any action.
 */
private val closeShareMenuAction: () -> Unit = { showShareMenu.value = false }
