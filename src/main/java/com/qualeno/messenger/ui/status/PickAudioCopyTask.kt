/*
 * Returns a deferred task that copies the picked URI into cache under a millisecond-timestamped
 * .m4a name.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri

import com.qualeno.messenger.data.UriFileHelper

internal fun PickAudioCopyTask(context: Context, uri: Uri) = { UriFileHelper.copyToCache(context, uri, "music_status_${System.currentTimeMillis()}.m4a") }
