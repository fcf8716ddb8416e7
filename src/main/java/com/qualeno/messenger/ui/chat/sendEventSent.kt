/*
 * Forwards a successful event send to the caller's onSent callback.
 */
package com.qualeno.messenger.ui.chat

internal fun sendEventSent(onSent: () -> Unit) {
    onSent()
}
