package com.qualeno.messenger.ui.stickers

import android.content.Context
import android.net.Uri
import com.qualeno.messenger.data.UriFileHelper
import java.io.File

/** Copies gallery URIs to cache files, skipping those that fail. */
internal fun copyPickedFiles(uris: List<Uri>, context: Context): List<File> {
    val out = ArrayList<File>()
    // Failed copies are dropped, so files no longer line up with uris by index.
    uris.forEach { uri ->
        UriFileHelper.copyToCache(context, uri, "sticker_imp")?.let { out += it }
    }
    return out
}
