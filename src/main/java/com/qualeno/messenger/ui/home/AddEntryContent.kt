package com.qualeno.messenger.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.theme.GlColors

// Form card content for adding a new khata entry.
@Composable
private fun AddEntryContent(
    entryType: MutableState<String>,
    category: MutableState<String?>,
    amountText: MutableState<String>,
    error: MutableState<String?>,
    noteText: MutableState<String>,
    todayKey: String,
    store: ToolsDataStore,
    entries: MutableState<List<KhataEntry>>,
) {
    Column(
        Modifier.padding(14.dp),
        verticalArrangement =
            androidx.compose.foundation.layout.Arrangement
                .spacedBy(10.dp),
    ) {
        Text("Add entry", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip is selected only on an exact, case-sensitive match with "income" or
            // "expense". Any other value in entryType leaves both chips unselected.
            FilterChip(
                selected = entryType.value == "income",
                onClick = SelectIncome(entryType),
                label = { Text("Income") },
            )
            FilterChip(
                selected = entryType.value == "expense",
                onClick = SelectExpense(entryType),
                label = { Text("Expense") },
            )
        }
        Text(
            "Category (optional)",
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.onSurfaceVariant,
        )
        // The six category chips can be wider than the card, so the row scrolls sideways instead
        // of clipping them.
        Row(
            horizontalArrangement =
                androidx.compose.foundation.layout.Arrangement
                    .spacedBy(6.dp),
            modifier = Modifier.horizontalScroll(rememberScrollState()),
        ) {
            // The selection is compared against these exact strings. If one is renamed, a held
            // category with the old text no longer selects any chip.
            val cats =
                listOf(
                    "Food",
                    "Travel",
                    "Shop",
                    "Salary",
                    "Rent",
                    "Other",
                )
            // A null category is the "optional" case, and no chip is shown selected.
            cats.forEach { c ->
                FilterChip(
                    selected = category.value == c,
                    onClick = SelectCategory(c, category),
                    label = { CategoryLabel(c) },
                )
            }
        }
        // KeyboardType.Decimal only picks the soft keyboard layout. Pasted or hardware-typed text
        // can still be non-numeric, so the amount is kept as a raw string.
        OutlinedTextField(
            value = amountText.value,
            onValueChange = AmountChange(amountText, error),
            label = { Text("Amount") },
            singleLine = true,
            keyboardOptions =
                KeyboardOptions(
                    keyboardType =
                        KeyboardType.Decimal,
                ),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = noteText.value,
            onValueChange = NoteChange(noteText),
            label = { Text("Note (optional)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The error line takes up space only while an error message is set.
        error.value?.let {
            Text(
                it,
                color = GlColors.danger,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The state holders are passed to SaveEntry, not their current values.
        Button(
            onClick =
                SaveEntry(
                    todayKey = todayKey,
                    store = store,
                    amountText = amountText,
                    error = error,
                    category = category,
                    noteText = noteText,
                    entryType = entryType,
                    entries = entries,
                ),
            modifier = Modifier.fillMaxWidth(),
            content = { SaveLabel(entryType) },
        )
    }
}
