/*
 * Click handler that asks Android to show the given URL through an ACTION_VIEW intent started from
 * the supplied context.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope

internal class OpenUrlAction(
    private val scope: ColumnScope,
    private val context: Context,
    private val url: String
) : () -> Unit {
    override fun invoke() {
        // Launch failures are ignored.
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }
}
