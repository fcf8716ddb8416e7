/*
 * Copies the content behind a URI into the cache as a JPEG named with the current millisecond
 * timestamp, returning the file or null.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri
import com.qualeno.messenger.data.UriFileHelper
import java.io.File

suspend fun copyUriToStatusCache(context: Context, uri: Uri): File? =
    UriFileHelper.copyToCache(context, uri, "status_${System.currentTimeMillis()}.jpg")
