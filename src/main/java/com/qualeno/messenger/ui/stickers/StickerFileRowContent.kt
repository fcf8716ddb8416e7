package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File

private class StickerFileRowContent(
    private val multiFiles: MutableState<List<File>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // The local shadows the field, so the state is read once per invocation and that list is
        // handed to items.
        val multiFiles = multiFiles.value
        // Keying by absolute path keeps each item's identity when the list changes; a path listed
        // twice would repeat a key, which lazy lists reject at runtime.
        lazyRow.items(multiFiles, key = { it.absolutePath }) { f ->
            Box(contentAlignment = Alignment.TopStart) {
                AnimatedStickerImage(
                    url = "file://" + f.absolutePath,
                    modifier = Modifier
                        .size(64.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant,
                            RoundedCornerShape(8.dp)
                        )
                )
                // Badge marking stickers that look animated
                if (looksAnimatedStickerFile(f)) {
                    // The child's own align places the badge at the bottom end, overriding the
                    // box's TopStart default.
                    Text(
                        "A",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(2.dp),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}
