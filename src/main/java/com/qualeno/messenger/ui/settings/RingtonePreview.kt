/*
 * No-argument callback that previews whichever ringtone the Compose state holds when invoked, not
 * when constructed, by passing it to ringPlayer.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallRingPlayer

internal class RingtonePreview(
    private val ringPlayer: CallRingPlayer,
    private val ringtoneState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        ringPlayer.previewRingtone(ringtoneState.getRingtone())
    }
}

private fun MutableState<String>.getRingtone(): String = value
