/*
 * Passes a successful contact send on to the onSent callback.
 */
package com.qualeno.messenger.ui.chat

private fun sendPickedContactSent(onSent: () -> Unit) {
    onSent()
}
