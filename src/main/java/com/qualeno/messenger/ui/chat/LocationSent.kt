package com.qualeno.messenger.ui.chat

/**
 * Only invokes onSent and passes no data about the location.
 */
private fun notifyLocationSent(onSent: () -> Unit) {
    onSent()
}
