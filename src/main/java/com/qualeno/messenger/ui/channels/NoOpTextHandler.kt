/*
 * Text callback that ignores every value given, for fields that need a handler.
 */
package com.qualeno.messenger.ui.channels

internal object NoOpTextHandler : (String) -> Unit {
    override fun invoke(text: String) {}
}
