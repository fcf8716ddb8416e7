/*
 * Returns the nullable Bitmap from VideoThumbHelper.frameAt for the path abs, unchanged.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.graphics.Bitmap

import com.qualeno.messenger.data.VideoThumbHelper

internal fun chatVideoFrame(context: Context, abs: String): Bitmap? =
    VideoThumbHelper.frameAt(context, abs)
