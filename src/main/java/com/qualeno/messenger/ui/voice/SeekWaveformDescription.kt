/*
 * Semantics block that labels the waveform seek area "Seek waveform" for screen readers and other
 * accessibility services.
 */
package com.qualeno.messenger.ui.voice

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object SeekWaveformDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "Seek waveform"
    }
}
