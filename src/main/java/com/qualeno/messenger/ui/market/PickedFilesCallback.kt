package com.qualeno.messenger.ui.market

import android.net.Uri

/**
 * Ignores every list it gets, empty or not; one shared instance serves as a no-op.
 */
internal object PickedFilesCallback : (List<Uri>) -> Unit {
    override fun invoke(files: List<Uri>) = Unit
}
