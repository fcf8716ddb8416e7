package com.qualeno.messenger.ui.call

import android.content.Context
import com.qualeno.messenger.data.api.CallLinkDto

/** Copies the link's URL, if it has one. */
internal class CopyLinkClick(
    private val link: CallLinkDto,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // A link without a URL makes this click do nothing.
        val url = link.url ?: return
        context.copyUrl(url)
    }
}
