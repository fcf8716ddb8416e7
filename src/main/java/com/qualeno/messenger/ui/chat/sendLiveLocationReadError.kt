/*
 * Reports a fixed message when the device location couldn't be read.
 */
package com.qualeno.messenger.ui.chat

private fun sendLiveLocationReadError(onError: (String) -> Unit) {
    onError("Couldn't read location")
}
