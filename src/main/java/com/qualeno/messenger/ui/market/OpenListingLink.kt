package com.qualeno.messenger.ui.market

import android.content.Context
import android.content.Intent
import android.net.Uri

internal fun openListingLink(context: Context, linkUrl: String) {
    // Failures (e.g. no app can handle the link) are ignored.
    runCatching {
        // Uri.parse does not validate, so a malformed link can only fail at startActivity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
    }
}
