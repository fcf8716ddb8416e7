/*
 * Wraps opening a maps URL with a view intent as a no-argument callback.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import android.content.Intent
import android.net.Uri

import kotlin.jvm.functions.Function0

internal class OpenMapsAction(
    private val ctx: Context,
    private val mapsUrl: String,
) : Function0<Unit> {
    override fun invoke() {
        // runCatching swallows any exception from startActivity, such as no app handling the URL,
        // so the tap does nothing.
        runCatching {
            ctx.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl)),
            )
        }
    }
}
