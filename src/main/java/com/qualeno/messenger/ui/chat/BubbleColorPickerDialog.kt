/*
 * Shows a dialog for picking the outgoing bubble color from the catalog in a four-column grid,
 * with optional reset-to-default and apply-to-all actions. The picker and its two confirmation
 * dialogs share the remembered flags confirmApply and confirmReset. When a flag is set and its
 * callback is present, only that confirmation is drawn and the function returns early, so dialogs
 * never stack. The caller's busy flag disables the action buttons, blocks outside dismissal and
 * grid scrolling, and shows a progress row. BubbleSwatch draws one circular color sample with its
 * label.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.BubbleColorCatalog
import com.qualeno.messenger.data.BubbleColorOption
import com.qualeno.messenger.ui.theme.GlColors

@Composable
fun BubbleColorPickerDialog(
    selectedId: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    onUseDefault: (() -> Unit)? = null,
    onApplyToAll: (() -> Unit)? = null,
    showDefaultHint: Boolean = false,
    busy: Boolean = false,
    error: String? = null,
    onClearError: (() -> Unit)? = null,
) {
    // These flags are remembered so they survive recomposition. Setting either one replaces the
    // picker with its confirmation on the next recomposition.
    var confirmApply by remember { mutableStateOf(false) }
    var confirmReset by remember { mutableStateOf(false) }
    // With no keys, the catalog list read at first composition is kept for as long as this dialog
    // stays composed.
    val options = remember { BubbleColorCatalog.options }
    // This is recomputed on every recomposition, so the preview text and both confirmations follow
    // selectedId as the caller changes it.
    val selectedLabel = BubbleColorCatalog.label(selectedId)

    // The null check does two things. It hides this confirmation when no callback was given, in
    // which case the picker shows instead. It also smart-casts onApplyToAll so it can be invoked
    // below.
    if (confirmApply && onApplyToAll != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) confirmApply = false },
            title = { Text("Apply to all chats?") },
            text = {
                Text(
                    "“$selectedLabel” will color outgoing bubbles in every chat. " +
                        "Per-chat theme overrides will be replaced.",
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
                    Text(if (busy) "Working…" else "Apply to all")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmApply = false }, enabled = !busy) {
                    Text("Cancel")
                }
            },
        )
        // Returning here keeps the picker from being composed underneath, so only one AlertDialog
        // is on screen at a time.
        return
    }

    // This mirrors the apply-to-all branch. Apply is checked first, so if both flags were somehow
    // true, the apply confirmation wins.
    if (confirmReset && onUseDefault != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) confirmReset = false },
            title = { Text("Use default bubble color?") },
            text = {
                Text(
                    if (showDefaultHint) {
                        "This chat will use your default bubble color again."
                    } else {
                        "Reset to the default outgoing bubble color?"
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
                    Text(if (busy) "Working…" else "Reset")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmReset = false }, enabled = !busy) {
                    Text("Cancel")
                }
            },
        )
        return
    }

    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton(onClick = onDismiss, enabled = !busy) { Text("Done") }
        },
        title = { Text("Bubble color") },
        text = {
            Column {
                Text(
                    "Colors your outgoing bubbles. Light pastel fills stay readable on light and dark wallpapers. " +
                        "Wallpaper is separate (⋮ → Wallpaper).",
                    modifier = Modifier.padding(bottom = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "Preview · $selectedLabel",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
                // An error stays visible until the caller sets it to null. The Dismiss button only
                // appears when not busy and a handler exists, so errors cannot be cleared
                // mid-operation.
                if (error != null) {
                    Column(Modifier.padding(bottom = 8.dp)) {
                        Text(
                            error,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        if (!busy && onClearError != null) {
                            TextButton(onClick = onClearError) { Text("Dismiss") }
                        }
                    }
                }
                if (busy) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                        Text(
                            "Updating chat theme…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Both action buttons appear only when their callbacks are supplied. Tapping one
                // opens its confirmation rather than acting directly.
                if (onUseDefault != null) {
                    TextButton(
                        onClick = { confirmReset = true },
                        enabled = !busy,
                    ) {
                        Text(if (showDefaultHint) "Use default color" else "Reset to default")
                    }
                }
                if (onApplyToAll != null) {
                    TextButton(
                        onClick = { confirmApply = true },
                        enabled = !busy,
                    ) {
                        Text("Apply to all chats")
                    }
                }
                // With an empty catalog, a message takes the place of the grid. The action buttons
                // above stay available.
                if (options.isEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            "No chat themes available",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Try again later, or keep the current bubble color.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                } else {
                    // The grid content gets the same selection, busy state and callbacks as this
                    // dialog. Scrolling is turned off while busy, alongside the disabled buttons.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(4),
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(4.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        userScrollEnabled = !busy,
                        content = BubbleGridContent(options, selectedId, busy, onClearError, onSelect),
                    )
                }
            }
        },
    )
}

/**
 * Draws one 44dp circle filled with option.color, with the option's label underneath. The clip
 * comes before background, so the fill is round. The clip also comes before clickable, so the
 * press ripple is confined to the circle. A selected swatch gets a 2dp accent border. An
 * unselected one gets a faint 1dp outline that keeps very light colors visible against light
 * surfaces. When enabled is false, taps are ignored but the swatch is still drawn normally.
 */
@Composable
internal fun BubbleSwatch(
    option: BubbleColorOption,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(option.color)
                .then(
                    if (selected) {
                        // The selected border is thicker and in the accent color, so the current
                        // choice stands out among the unselected ones.
                        Modifier.border(2.dp, GlColors.HubAccent, CircleShape)
                    } else {
                        // Black at 12% alpha gives a subtle edge on any fill without competing
                        // with the selected border.
                        Modifier.border(1.dp, Color.Black.copy(alpha = 0.12f), CircleShape)
                    },
                )
                .clickable(enabled = enabled, onClick = onClick),
        )
        // The label shows option.label as given, independent of the selected state.
        Text(option.label, Modifier.padding(top = 4.dp), style = MaterialTheme.typography.labelSmall)
    }
}
