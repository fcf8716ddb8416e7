/*
 * Draws one khata entry as a full-width card holding a weighted text column, then the signed and
 * coloured amount, then a delete icon button. The entry's type string decides the fallback label,
 * the sign and the colour. Only the exact value "income" counts as income, and any other value is
 * shown as an expense.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlShapes

/**
 * One saved khata entry: note (or its type), date and signed amount. Tapping the card runs
 * [onConvert]; the icon runs [onDelete], which only asks for confirmation in the caller.
 */
@Composable
internal fun KhataEntryCard(
    entry: KhataEntry,
    onDelete: () -> Unit,
    onConvert: () -> Unit,
) {
    // The whole card is onConvert's click target. The IconButton inside handles its own taps, so a
    // tap on delete does not also convert.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onConvert),
        shape = GlShapes.CardCompact,
        color = GlColors.Surface,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width left after the amount and the icon
            // are measured, which pushes those two to the right end.
            Column(Modifier.weight(1f)) {
                // A note that is empty or only whitespace falls back to the type label. For
                // example, note "  " with type "income" shows "Income".
                Text(
                    entry.note.ifBlank { if (entry.type == "income") "Income" else "Expense" },
                    color = GlColors.OnSurface,
                    fontWeight = FontWeight.Medium,
                )
                Text(
                    entry.date,
                    color = GlColors.OnSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The expense sign is a typographic minus character, not a hyphen.
            val sign = if (entry.type == "income") "+" else "−"
            Text(
                "$sign${formatAed(entry.amount)}",
                color = if (entry.type == "income") GlColors.Success else GlColors.Danger,
                fontWeight = FontWeight.Bold,
            )
            IconButton(onClick = onDelete) {
                AccountKhataScreenDeleteIcon()
            }
        }
    }
}
