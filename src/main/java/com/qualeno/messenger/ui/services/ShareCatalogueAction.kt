/*
 * Click callback that shares a catalogue link as plain text, with a heading naming the business on
 * one line and the URL on the next.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import android.content.Intent
import com.qualeno.messenger.data.api.BusinessDto

internal class ShareCatalogueAction(
    private val context: Context,
    private val staff: BusinessDto,
    private val profileCatalogueUrl: String,
) : () -> Unit {
    override fun invoke() {
        val send =
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Brightwave catalogue — ${staff.displayName}\n$profileCatalogueUrl",
                )
            }
        // Wrapping the intent in createChooser shows the app picker each time rather than sending
        // straight to a remembered default app.
        context.startActivity(Intent.createChooser(send, "Catalogue link"))
    }
}
