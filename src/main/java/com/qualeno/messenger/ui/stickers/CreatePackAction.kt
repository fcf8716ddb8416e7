/*
 * Gathers everything createPack needs and replays it as a no-argument action for a button: the
 * coroutine scope, the repository, the picked images, the crop offsets and the result callback.
 */
package com.qualeno.messenger.ui.stickers

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.api.StickerPackDto
import java.io.File
import kotlinx.coroutines.CoroutineScope

private class CreatePackAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val packName: MutableState<String>,
    private val multiFiles: MutableState<List<File>>,
    private val sourceBitmap: MutableState<Bitmap?>,
    private val error: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val busyLabel: MutableState<String>,
    private val packsRepo: StickerPackRepository,
    private val context: Context,
    private val favoriteOnCreate: Boolean,
    private val emoji: MutableState<String>,
    private val markAnimated: MutableState<Boolean>,
    private val cropOffsetX: MutableFloatState,
    private val cropOffsetY: MutableFloatState,
    private val onCreated: (StickerPackDto) -> Unit
) : () -> Unit {
    override fun invoke() {
        // favoriteOnCreate is fixed as a plain Boolean when the action is built, while the other
        // values arrive as state holder objects, so createPack gets the live holders rather than
        // copies of their values; onCreated receives a StickerPackDto.
        createPack(scope, busy, packName, multiFiles, sourceBitmap, error, lastFailKind, busyLabel, packsRepo, context, favoriteOnCreate, emoji, markAnimated, cropOffsetX, cropOffsetY, onCreated)
    }
}
