/*
 * Creates a VideoView from a Context that plays the video at abs once, without looping, as soon as
 * it is prepared.
 */
package com.qualeno.messenger.ui.features

import android.content.Context
import android.net.Uri
import android.widget.VideoView

internal class VideoViewFactory(
  private val abs: String,
) : Function1<Context, VideoView> {
  override fun invoke(ctx: Context): VideoView {
    return VideoView(ctx).apply {
      setVideoURI(Uri.parse(abs))
      setOnPreparedListener { mp ->
        mp.isLooping = false
        start()
      }
    }
  }
}
