/*
 * Wraps prepareForViewer for one material using the context's cache directory; unlike
 * ViewOnceOpenJob, it does not switch dispatcher itself.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import com.qualeno.messenger.crypto.ViewOnceMediaOpen

class ViewOncePrepareJob(
    private val material: ViewOnceMediaOpen.OpenMaterial,
    private val chatContext: Context,
) {
    suspend fun prepare(): ViewOnceMediaOpen.PrepareResult =
        ViewOnceMediaOpen.prepareForViewer(material, chatContext.cacheDir)
}
