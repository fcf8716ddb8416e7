/*
 * Pointer-input handler that listens for taps and turns a long press into opening the extra
 * compose menu through TapOffsetAction. It stays suspended while detectTapGestures waits for
 * gestures.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapGestureHandler(
    private val busy: MutableState<Boolean>,
    private val moreComposeMenu: MutableState<Boolean>,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // A long press opens the extra compose menu.
        pointerInputScope.detectTapGestures(
            onLongPress = TapOffsetAction(busy, moreComposeMenu),
        )
    }
}
