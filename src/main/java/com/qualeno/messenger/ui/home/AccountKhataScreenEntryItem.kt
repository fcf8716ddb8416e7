/*
 * Renders one khata entry as a row with its label and date, a signed and colored amount, and a
 * delete button that writes into the caller's shared state.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.ui.theme.GlColors

@Composable
private fun LazyItemScope.AccountKhataScreenEntryItem(entry: KhataEntry, pendingDeleteId: MutableState<String?>) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            // A blank or whitespace-only note falls back to "Income" for type "income" and to
            // "Expense" for any other type.
            Text(
                entry.note.ifBlank { if (entry.type == "income") "Income" else "Expense" },
                color = GlColors.OnSurface,
                fontWeight = FontWeight.Medium
            )
            Text(
                entry.date,
                color = GlColors.OnSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // Only the exact string "income" gets a plus and Success color, so type "expense" with
        // amount 50 shows a minus sign before formatAed(50) in Danger color.
        val sign = if (entry.type == "income") "+" else "−"
        Text(
            "$sign${formatAed(entry.amount)}",
            color = if (entry.type == "income") GlColors.Success else GlColors.Danger,
            fontWeight = FontWeight.Bold
        )
        // The lambda is rebuilt only when entry changes, and a click only stores entry.id in
        // pendingDeleteId without deleting anything here.
        val onDeleteClick = remember(entry) { { pendingDeleteId.value = entry.id } }
        IconButton(onClick = onDeleteClick) {
            AccountKhataScreenDeleteIcon()
        }
    }
}
