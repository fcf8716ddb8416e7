/*
 * Zero-argument callback that resets two shared states together, setting both the managed pack and
 * its error message to null.
 */
package com.qualeno.messenger.ui.stickers

import com.qualeno.messenger.data.api.StickerPackDto

internal class ClearManagePackAndError(
    private val managePack: androidx.compose.runtime.MutableState<StickerPackDto?>,
    private val manageError: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        managePack.value = null
        manageError.value = null
    }
}
