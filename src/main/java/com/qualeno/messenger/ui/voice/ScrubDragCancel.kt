/*
 * Drag-cancel callback for the voice scrubber: it calls setScrubbing with false and, unlike
 * ScrubDragEnd, never seeks.
 */
package com.qualeno.messenger.ui.voice

import androidx.compose.runtime.MutableState

internal class ScrubDragCancel(private val scrubbing: MutableState<Boolean>) : () -> Unit {
                    override fun invoke() {
                        setScrubbing(scrubbing, false)
                    }
                
            }
