/*
 * Returns a deferred task that copies the picked cover URI into cache under a
 * millisecond-timestamped .jpg name.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri

import com.qualeno.messenger.data.UriFileHelper

internal fun PickCoverCopyTask(context: Context, uri: Uri) = { UriFileHelper.copyToCache(context, uri, "music_cover_${System.currentTimeMillis()}.jpg") }
