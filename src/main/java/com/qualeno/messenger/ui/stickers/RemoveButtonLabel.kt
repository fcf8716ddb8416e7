/*
 * Composable button label for one pack: it shows "Removing…" while the shared busy uuid equals
 * this pack's uuid, and "Remove" otherwise.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

internal class RemoveButtonLabel(
    private val busyUuid: MutableState<String?>,
    private val pack: com.qualeno.messenger.data.api.StickerPackDto,
) : @androidx.compose.runtime.Composable (RowScope) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(rowScope: RowScope) {
        // The match is per pack, so only the row being removed changes its text.
        Text(text = if (busyUuid.value == pack.uuid) "Removing…" else "Remove")
    }
}
