/*
 * Turns a picked video Uri into a file for upload, with the HD choice taken from the user's upload
 * quality settings, and passes on whatever UriFileHelper returns, null included.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri
import com.qualeno.messenger.data.MediaUploadQuality
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.UriFileHelper
import java.io.File

internal fun prepareVideoFile(context: Context, uri: Uri): File? {
    val prefs = SettingsPrefs(context)
    val hd = MediaUploadQuality.isHd(prefs, context)
    return UriFileHelper.prepareVideoForUpload(context, uri, hd)
}
