/*
 * Passes the url to onOpen when clicked, or does nothing when the url is null.
 */
package com.qualeno.messenger.ui.chat

internal class OpenUrlAction(
    private val url: String?,
    private val onOpen: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val target = url ?: return
        onOpen(target)
    }
}
