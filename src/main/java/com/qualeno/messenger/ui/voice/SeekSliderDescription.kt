/*
 * Semantics block that gives the voice seek slider the spoken label "Voice seek slider" for
 * accessibility services.
 */
package com.qualeno.messenger.ui.voice

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object SeekSliderDescription : (SemanticsPropertyReceiver) -> Unit {
            override fun invoke(semantics: SemanticsPropertyReceiver) {
                semantics.contentDescription = "Voice seek slider"
            }
        
}
