/*
 * Calls onError with a fixed message when the location cannot be read.
 */
package com.qualeno.messenger.ui.chat

internal fun reportLocationReadError(onError: (String) -> Unit) {
    onError("Couldn't read location")
}
