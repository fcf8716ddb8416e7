/*
 * Signals that a location was sent by calling onSent once, with no arguments.
 */
package com.qualeno.messenger.ui.chat

internal fun notifyLocationSent(onSent: () -> Unit) {
    onSent()
}
