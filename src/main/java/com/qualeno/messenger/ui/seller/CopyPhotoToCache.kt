/*
 * Passes the Uri to UriFileHelper.copyToCache with the "venue_photo" name; the result may be null.
 */
package com.qualeno.messenger.ui.seller

import android.content.Context
import android.net.Uri

import com.qualeno.messenger.data.UriFileHelper

import java.io.File

internal fun copyPhotoToCache(context: Context, uri: Uri): File? = UriFileHelper.copyToCache(context, uri, "venue_photo")
