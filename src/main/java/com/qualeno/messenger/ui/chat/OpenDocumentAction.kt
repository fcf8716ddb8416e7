/*
 * Opens the stored document URL through LinkOpener when invoked; a null URL makes invoking do
 * nothing.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import com.qualeno.messenger.ui.util.LinkOpener

internal class OpenDocumentAction(
    private val docUrl: String?,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        docUrl?.let { LinkOpener.open(context, it) }
    }
}
