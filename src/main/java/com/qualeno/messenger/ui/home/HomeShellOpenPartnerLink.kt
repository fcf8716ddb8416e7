/*
 * Opens the portal spec's url through LinkOpener with the context captured at construction.
 */
package com.qualeno.messenger.ui.home

import android.content.Context
import com.qualeno.messenger.apps.PartnerPortalSpec
import com.qualeno.messenger.ui.util.LinkOpener

private class HomeShellOpenPartnerLink(
    private val ctx: Context,
    private val spec: PartnerPortalSpec,
) : () -> Unit {
    override fun invoke() {
        LinkOpener.open(ctx, spec.url)
    }
}
