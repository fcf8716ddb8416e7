/*
 * A private callback that takes a string and throws it away.
 */
package com.qualeno.messenger.ui.channels

private object ChannelInviteDialogIgnoreText : (String) -> Unit {
    override fun invoke(it: String) {}
}
