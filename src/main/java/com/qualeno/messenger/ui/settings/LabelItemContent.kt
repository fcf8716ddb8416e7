/*
 * Renders one row of the chat label list inside a lazy list, using the label at the given index.
 * Custom labels (systemKey null) get an edit click on the row and a delete button, while system
 * labels get neither. Both actions are disabled while busy is true. They only write the shared
 * MutableState values passed in, through EditLabelClick and DeleteLabelClick, so the actual edit
 * or delete is left to whatever observes that state.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ChatLabelDto

// ─── list ─────────────────────────────────────────────────────────────────────

internal class LabelItemContent(
    private val items: List<ChatLabelDto>,
    private val busy: MutableState<Boolean>,
    private val newName: MutableState<String>,
    private val selectedColor: MutableState<String>,
    private val editLabel: MutableState<ChatLabelDto?>,
    private val showCreate: MutableState<Boolean>,
    private val deleteLabel: MutableState<ChatLabelDto?>,
) {
    /**
     * The lazy list calls this once per index, and the index must fall within items, or
     * items[index] throws.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val dto = items[index]
        // Only custom labels make the row clickable. The handler is remembered per dto, so
        // recomposition reuses it until the label changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = dto.systemKey == null && !busy.value,
                    onClick = remember(dto) { EditLabelClick(dto, newName, selectedColor, editLabel, showCreate) },
                )
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A null color falls back to a fixed hex value. A string that parseColor cannot read
            // makes it throw, and the theme's primary color is used instead.
            val dotColor = runCatching {
                Color(android.graphics.Color.parseColor(dto.color ?: "#25D366"))
            }.getOrDefault(MaterialTheme.colorScheme.primary)

            Box(
                modifier = Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(dotColor),
            )

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    dto.name ?: "Label",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // The subtitle tells system labels apart from editable custom ones.
                Text(
                    text = if (dto.systemKey != null) "System · used by Customers filter" else "Custom · tap to edit",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            // Delete is offered under the same rule as the row's edit click: custom labels only.
            if (dto.systemKey == null) {
                IconButton(
                    onClick = remember(dto) { DeleteLabelClick(dto, deleteLabel) },
                    enabled = !busy.value,
                ) {
                    Icon(Icons.Default.Delete, contentDescription = "Delete")
                }
            }
        }

        // A divider follows every row, including the last.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    }
}
