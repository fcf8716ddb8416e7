/*
 * Text callback that ignores its input, used where a search handler is required.
 */
package com.qualeno.messenger.ui.channels

internal object NoOpSearchTextHandler : (String) -> Unit {
    override fun invoke(text: String) {}
}
