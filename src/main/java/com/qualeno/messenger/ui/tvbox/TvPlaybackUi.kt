/*
 * Names four playback states: idle, loading, playing and error.
 */
package com.qualeno.messenger.ui.tvbox

enum class TvPlaybackUi {
    Idle, Loading, Playing, Error,
}
