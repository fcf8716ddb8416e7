/*
 * Callback that copies a call link's URL via copyUrl; links without a URL are ignored.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import com.qualeno.messenger.data.api.CallLinkDto

internal class CopyLinkAction(
    private val link: CallLinkDto,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val url = link.url ?: return
        context.copyUrl(url)
    }
}
