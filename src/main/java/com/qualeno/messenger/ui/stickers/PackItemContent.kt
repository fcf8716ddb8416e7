/*
 * Draws one tile in a lazy list of installed packs: a tray emoji with an optional star, above a
 * shortened pack name. The tile looks up its pack by index through installedPacks over the
 * installed state. It compares that index with selectedPackIndex to choose its highlight. A tap
 * passes the index to setSelectedPackIndex, and a long press passes the pack to setManagePack.
 * Both gestures act only through state holders the caller also keeps.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.api.StickerPackDto

internal class PackItemContent(
    private val installed: MutableState<List<StickerPackDto>>,
    private val selectedPackIndex: MutableIntState,
    private val managePack: MutableState<StickerPackDto?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
                    // idx comes from PackListContent, which sets the item count from the same
                    // installedPacks call on the same installed state.
                    val pack = installedPacks(installed)[idx]
                    // Reading intValue during composition subscribes this tile to the selection,
                    // so changing the selected index redraws it with the other background.
                    val sel = idx == selectedPackIndex.intValue
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (sel) {
                                    // The selected tile gets a faint primary tint, and every other
                                    // tile gets a faint surfaceVariant tint.
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                                } else {
                                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                                },
                            )
                            .combinedClickable(
                                onClick = { setSelectedPackIndex(selectedPackIndex, idx) },
                                onLongClick = { setManagePack(managePack, pack) },
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A pack without a tray emoji shows a box emoji instead, so the row
                            // always has a glyph.
                            Text(pack.trayEmoji ?: "📦", fontSize = 22.sp)
                            // Compared with true because isFavorite is nullable, so null is
                            // treated the same as not favorite.
                            if (pack.isFavorite == true) {
                                Icon(
                                    Icons.Default.Star,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = Color(0xFFE6A817),
                                )
                            }
                        }
                        // The name is cut to eight characters before the animated marker is added,
                        // so the marker is not lost to truncation. For example, "Summer Vibes"
                        // with animation becomes "Summer V ✦". A null name gives only the marker,
                        // or an empty label. The 56 dp width with ellipsis handles any remaining
                        // overflow.
                        Text(
                            (pack.name ?: "").take(8) +
                                if (pack.hasAnimated == true) " ✦" else "",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.width(56.dp),
                        )
                    }
                }
}
