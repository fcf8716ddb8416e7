/*
 * Does the same as the photo copy but passes "venue_video" to UriFileHelper.copyToCache; the
 * result may be null.
 */
package com.qualeno.messenger.ui.seller

import android.content.Context
import android.net.Uri

import com.qualeno.messenger.data.UriFileHelper

import java.io.File

internal fun copyVideoToCache(context: Context, uri: Uri): File? = UriFileHelper.copyToCache(context, uri, "venue_video")
