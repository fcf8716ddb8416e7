package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.StickerPackRepository
import com.qualeno.messenger.data.StickerPick
import com.qualeno.messenger.data.api.StickerPackDto
import com.qualeno.messenger.ui.chat.BUILTIN_STICKERS

/**
 * The sticker tray: the built-in emoji stickers, then the stickers of the installed packs (when
 * [repository] is there). A tap hands the sticker to [onPickSticker]; the buttons open GIFs,
 * GIF search, the pack browser and sticker making.
 */
@Composable
fun StickerTraySheet(
    repository: StickerPackRepository?,
    onDismiss: () -> Unit,
    onPickSticker: (StickerPick) -> Unit,
    onPickGif: () -> Unit,
    onSearchGif: () -> Unit,
    onShowBrowse: () -> Unit,
    onShowMake: () -> Unit,
) {
    val packs = remember(repository) { mutableStateOf<List<StickerPackDto>>(emptyList()) }
    LaunchedEffect(repository) {
        if (repository != null) packs.value = runCatching { repository.installed() }.getOrDefault(emptyList())
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 24.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onPickGif) { Text("GIF") }
                TextButton(onClick = onSearchGif) { Text("Search GIFs") }
                if (repository != null) {
                    TextButton(onClick = onShowBrowse) { Text("Packs") }
                    TextButton(onClick = onShowMake) { Text("Make") }
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (emoji in BUILTIN_STICKERS) {
                    Text(
                        emoji,
                        fontSize = 30.sp,
                        modifier = Modifier.clickable { onPickSticker(StickerPick(emoji = emoji)) }.padding(6.dp),
                    )
                }
            }
            for (pack in packs.value) {
                Text(pack.title ?: pack.name ?: "Stickers", modifier = Modifier.padding(top = 8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (sticker in pack.stickers) {
                        AsyncImage(
                            model = sticker.mediaUrl,
                            contentDescription = sticker.emoji,
                            modifier = Modifier.size(64.dp).clickable {
                                onPickSticker(
                                    StickerPick(
                                        emoji = sticker.emoji,
                                        mediaUrl = sticker.mediaUrl,
                                        sticker = sticker,
                                        animated = sticker.isAnimated == true,
                                    ),
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}
