/*
 * Wraps LinkOpener as a plain string callback bound to one Context.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import com.qualeno.messenger.ui.util.LinkOpener

/** Opens a tapped link through [LinkOpener]. */
internal class LinkOpenHandler(private val context: Context) : (String) -> Unit {
    override fun invoke(url: String) {
        LinkOpener.open(context, url)
    }
}
