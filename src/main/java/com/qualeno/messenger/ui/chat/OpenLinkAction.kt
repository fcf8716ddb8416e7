package com.qualeno.messenger.ui.chat

import android.content.Context
import com.qualeno.messenger.ui.util.LinkOpener

/** Opens the given link when a link row is clicked. */
internal class OpenLinkAction(
    private val context: Context,
    private val url: String,
) : () -> Unit {
    /**
     * Passes the stored URL unchanged to LinkOpener on each click.
     */
    override fun invoke() {
        LinkOpener.open(context, url)
    }
}
