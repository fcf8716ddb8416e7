/*
 * Renders a wallpaper chooser as a Material dialog whose state comes entirely from the caller: the
 * selected id, busy flag, busy kind and error strings arrive as parameters, and every choice
 * leaves through callbacks. Two local flags decide which of three dialogs is shown: an
 * apply-to-all confirmation, a reset confirmation, or the main picker. The main picker stacks help
 * text, an error block, a progress row, photo and reset actions, then a two-column grid of light
 * and dark presets from WallpaperCatalog. While busy is true, dismissal, the dialog's buttons and
 * grid scrolling are turned off.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.WallpaperCatalog
import com.qualeno.messenger.data.WallpaperOption
import com.qualeno.messenger.ui.theme.GlColors
import java.io.File

/**
 * Each optional callback controls whether its own feature appears. A null onPickFromGallery,
 * onApplyToAll or onUseDefault hides the matching button and its confirmation. The Dismiss/Retry
 * row needs at least one of onClearError or onRetryError.
 */
@Composable
fun WallpaperPickerDialog(
    selectedId: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    title: String = "Chat wallpaper",
    /** When [selectedId] is "custom", load preview from this path if set. */
    customPath: String? = null,
    onPickFromGallery: (() -> Unit)? = null,
    onApplyToAll: (() -> Unit)? = null,
    onUseDefault: (() -> Unit)? = null,
    showDefaultHint: Boolean = false,
    busy: Boolean = false,
    /** Shown under the header while [busy] — matches scope of the pending mutation. */
    busyKind: String? = null,
    error: String? = null,
    /** When set (with [error]), explain that the previous saved wallpaper was left unchanged. */
    softKeepHint: String? = null,
    onClearError: (() -> Unit)? = null,
    onRetryError: (() -> Unit)? = null,
) {
    // remember with no keys keeps the lists fetched first for as long as this dialog stays in
    // composition, so later catalog changes show only after it is opened again.
    val light = remember { WallpaperCatalog.lightOptions() }
    val dark = remember { WallpaperCatalog.darkOptions() }
    // A "custom" id bypasses the catalog: with customPath "/x.jpg" the label is "Photo", and with
    // null or "  " it is "Photo (missing)". Any other id goes to WallpaperCatalog.label. The
    // result feeds both the preview caption and the apply-to-all prompt.
    val selectedLabel = when {
        selectedId == "custom" && !customPath.isNullOrBlank() -> "Photo"
        selectedId == "custom" -> "Photo (missing)"
        else -> WallpaperCatalog.label(selectedId)
    }

    // Setting either flag swaps the whole picker for a confirmation on the next recomposition.
    // Only that confirmation's Cancel, confirm or dismiss clears the flag again.
    var confirmApply by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }

    // The null check means a set flag shows nothing without a callback behind it. If onApplyToAll
    // turns null while the flag is true, the picker renders instead and the flag stays set.
    if (confirmApply && onApplyToAll != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) confirmApply = false },
            title = { Text("Apply to all chats?") },
            text = {
                Text(
                    "“$selectedLabel” becomes the wallpaper for every chat. Per-chat overrides will be replaced.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmApply = false
                        onApplyToAll()
                    },
                    enabled = !busy,
                ) {
                    // The confirm handler clears the flag before calling onApplyToAll, so the
                    // picker comes back and can show the caller's progress row. This label reads
                    // Working… only if busy is already true while the confirmation is open.
                    Text(if (busy) "Working…" else "Apply to all")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmApply = false }, enabled = !busy) { Text("Cancel") }
            },
        )
        // Returning here keeps the picker from being drawn under the confirmation, so only one
        // AlertDialog is emitted per composition.
        return
    }
    // This is checked after the apply branch, so if both flags are true the apply confirmation
    // wins.
    if (confirmReset && onUseDefault != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) confirmReset = false },
            title = { Text("Use default wallpaper?") },
            text = {
                Text(
                    if (showDefaultHint) {
                        "This chat will use your default wallpaper again."
                    } else {
                        "Reset to the app default wallpaper?"
                    },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmReset = false
                        onUseDefault()
                    },
                    enabled = !busy,
                ) {
                    Text(if (busy) "Working…" else "Use default")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmReset = false }, enabled = !busy) { Text("Cancel") }
            },
        )
        return
    }

    // Outside taps and back presses are ignored while busy, so the picker stays open during a
    // pending change.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(title) },
        text = {
            Column {
                Text(
                    "Tap a swatch to preview. Light and solid presets keep bubbles easy to read; " +
                        "dark presets and photos add a soft wash. Chat theme (outgoing bubbles) is separate.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 6.dp),
                )
                Text(
                    "Preview · $selectedLabel",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // The error block shows whenever error is non-null, even while busy. Its Dismiss
                // and Retry row is hidden during busy.
                error?.let {
                    Column(modifier = Modifier.padding(bottom = 8.dp)) {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // softKeepHint sits inside the error block, so it appears only alongside
                        // an error, and a blank hint is skipped.
                        if (!softKeepHint.isNullOrBlank()) {
                            Text(
                                softKeepHint,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                        if (!busy && (onClearError != null || onRetryError != null)) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                onClearError?.let { clear -> TextButton(onClick = clear) { Text("Dismiss") } }
                                onRetryError?.let { retry -> TextButton(onClick = retry) { Text("Retry") } }
                            }
                        }
                    }
                }
                // busyKind picks the progress text; null or unlisted values, such as "other", fall
                // back to the generic updating line.
                if (busy) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                        Text(
                            when (busyKind) {
                                "apply" -> "Applying wallpaper to all chats…"
                                "sync" -> "Syncing wallpaper…"
                                "photo" -> "Saving photo wallpaper…"
                                "reset" -> "Resetting wallpaper…"
                                else -> "Updating wallpaper…"
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Choosing a photo first clears any shown error through onClearError, when that is
                // present, then calls onPickFromGallery. The photo preview and the missing-photo
                // warning are inside this branch, so they stay hidden without a gallery callback,
                // even when selectedId is "custom".
                if (onPickFromGallery != null) {
                    TextButton(
                        onClick = {
                            onClearError?.invoke()
                            onPickFromGallery()
                        },
                        enabled = !busy,
                    ) {
                        Text("Choose photo…")
                    }
                    // AsyncImage loads the file at customPath and crops it to fill. At a width of
                    // 220dp, the 2.2 ratio gives a preview 100dp high.
                    if (selectedId == "custom" && !customPath.isNullOrBlank()) {
                        AsyncImage(
                            model = File(customPath),
                            contentDescription = "Custom wallpaper preview",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(2.2f)
                                .clip(RoundedCornerShape(12.dp))
                                .border(2.dp, GlColors.HubAccent, RoundedCornerShape(12.dp)),
                        )
                        Text(
                            "Photo (current)",
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
                        )
                    } else if (selectedId == "custom") {
                        Text(
                            "Photo wallpaper missing — pick another image or choose a preset.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                    }
                }
                // The reset and apply-to-all buttons here only raise a confirmation flag; the real
                // callbacks run from the confirmation dialogs above.
                if (onUseDefault != null) {
                    TextButton(onClick = { confirmReset = true }, enabled = !busy) {
                        Text(if (showDefaultHint) "Use default wallpaper" else "Reset to app default")
                    }
                }
                if (onApplyToAll != null) {
                    TextButton(onClick = { confirmApply = true }, enabled = !busy) {
                        Text("Use for all chats…")
                    }
                }
                // When both preset lists are empty, a notice replaces the grid. Its extra photo
                // button repeats the gallery action and is left out while busy, rather than shown
                // disabled.
                if (light.isEmpty() && dark.isEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            "No wallpaper presets available",
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            if (onPickFromGallery != null) {
                                "You can still choose a photo from your gallery."
                            } else {
                                "Try again later, or reset to the app default."
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        if (!busy && onPickFromGallery != null) {
                            Spacer(Modifier.height(8.dp))
                            TextButton(
                                onClick = {
                                    onClearError?.invoke()
                                    onPickFromGallery()
                                },
                            ) { Text("Choose photo…") }
                        }
                    }
                } else {
                    // heightIn caps the grid at 360dp, so it scrolls inside the dialog. Scrolling
                    // is switched off while busy.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 360.dp),
                        contentPadding = PaddingValues(4.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        userScrollEnabled = !busy,
                    ) {
                        // Headers span maxLineSpan, which covers both columns, so each header
                        // starts a new row. With three light options the rows are: the header,
                        // items 0 and 1, item 2 alone, then the dark header.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Text("Light & solid", style = MaterialTheme.typography.labelLarge)
                        }
                        // Light and dark items share one grid and are keyed by option id. An id
                        // must therefore be unique within and across both lists, because the lazy
                        // grid throws on duplicate keys.
                        items(light.size, key = { light[it].id }) { i ->
                            WallpaperItemContent(light, selectedId, busy, onClearError, onSelect).invoke(this, i)
                        }
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Text(
                                "Dark (soft scrim)",
                                style = MaterialTheme.typography.labelLarge,
                                modifier = Modifier.padding(top = 8.dp),
                            )
                        }
                        // Dark items are built by the same call as the light ones, with only the
                        // list swapped.
                        items(dark.size, key = { dark[it].id }) { i ->
                            WallpaperItemContent(dark, selectedId, busy, onClearError, onSelect).invoke(this, i)
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Done") }
        },
    )
}

/**
 * Draws one preset as a tile filled with WallpaperCatalog.brush(option.id), with its label below.
 * At 120dp wide, the 1.2 ratio gives a tile 100dp high. A selected tile gets a 2dp accent border;
 * others get a 1dp border of black at 10% alpha. With enabled false, the tile ignores taps but
 * looks the same.
 */
@Composable
internal fun WallpaperSwatch(
    option: WallpaperOption,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // clip comes before background, so the brush is painted inside the 12dp rounded shape
        // rather than as a square behind it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.2f)
                .clip(RoundedCornerShape(12.dp))
                .background(brush = WallpaperCatalog.brush(option.id))
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) {
                        GlColors.HubAccent
                    } else {
                        Color.Black.copy(alpha = 0.1f)
                    },
                    shape = RoundedCornerShape(12.dp),
                )
                .clickable(enabled = enabled, onClick = onClick),
        )
        Text(
            option.label,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
