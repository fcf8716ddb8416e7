/*
 * Keeps a local income and expense ledger. The composable reads entries from ToolsDataStore into
 * Compose state and derives period totals and an all-time balance from them. On every add or
 * delete it writes the whole list back and then reads it again. Typed amounts pass through
 * sanitizeAmountInput as they are entered and through the checks in addEntry on save, and
 * formatAed renders every amount shown. Deletes go through a confirmation dialog driven by
 * pendingDeleteId, and dates are yyyy-MM-dd strings that the period filters compare as text.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.theme.GlCard
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlPackChip
import com.qualeno.messenger.ui.theme.GlPrimaryButton
import com.qualeno.messenger.ui.theme.GlShapes
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Account Khata — local income/expense ledger. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountKhataScreen(
    onBack: () -> Unit,
    isOnline: Boolean = true,
) {
    val context = LocalContext.current
    // remember keeps one store instance across recompositions instead of building one per redraw.
    val store = remember { ToolsDataStore(context) }
    // Holds the list as last read from the store; every write is followed by reload(), so this
    // state mirrors what the store returns rather than an in-memory edit.
    val entries = remember { mutableStateOf(store.khataEntries()) }
    val amountText = remember { mutableStateOf("") }
    val noteText = remember { mutableStateOf("") }
    // The chips only ever set "income" or "expense"; addEntry maps anything other than "income" to
    // "expense".
    val entryType = remember { mutableStateOf("income") }
    val category = remember { mutableStateOf<String?>(null) }
    val period = remember { mutableStateOf(KhataPeriod.Today) }
    val error = remember { mutableStateOf<String?>(null) }
    // Non-null id of the entry awaiting confirmation; while it is set, the delete dialog is shown.
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    // The fixed pattern and US locale give zero-padded yyyy-MM-dd strings whose text order matches
    // date order, which the >= cutoff comparisons below rely on.
    val dateFmt = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    fun today(): String = dateFmt.format(Date())

    fun reload() {
        entries.value = store.khataEntries()
    }

    // Reads the store once more after the screen first enters composition, in addition to the read
    // done when the state was created.
    LaunchedEffect(Unit) { reload() }

    // Recomputed on every recomposition, so a redraw after midnight moves both the Today filter
    // and the date given to new entries to the new day.
    val todayKey = today()
    val all = entries.value
    val periodKey = period.value
    // Recomputed only when the list instance, the selected period or the day string changes;
    // reload() assigns a freshly read list, so a save or delete re-runs it.
    val filtered = remember(all, periodKey, todayKey) {
        when (periodKey) {
            KhataPeriod.Today -> all.filter { it.date == todayKey }
            KhataPeriod.Week -> {
                val cal = Calendar.getInstance()
                // Going back 6 days makes a 7-day window that includes today: if today is the
                // 10th, the cutoff is the 4th and days 4 through 10 are kept. Month uses -29 the
                // same way for 30 days.
                cal.add(Calendar.DAY_OF_YEAR, -6)
                val cutoff = dateFmt.format(cal.time)
                all.filter { it.date >= cutoff }
            }
            KhataPeriod.Month -> {
                val cal = Calendar.getInstance()
                cal.add(Calendar.DAY_OF_YEAR, -29)
                val cutoff = dateFmt.format(cal.time)
                all.filter { it.date >= cutoff }
            }
            KhataPeriod.All -> all
        }
    }
    // Entries whose type is neither "income" nor "expense" count toward neither total, and the
    // balance can go negative.
    val periodIncome = filtered.filter { it.type == "income" }.sumOf { it.amount }
    val periodExpense = filtered.filter { it.type == "expense" }.sumOf { it.amount }
    val periodBalance = periodIncome - periodExpense
    // Summed over the whole list regardless of the chosen period, so the top card does not move
    // when the period chips change.
    val allBalance = all.filter { it.type == "income" }.sumOf { it.amount } -
        all.filter { it.type == "expense" }.sumOf { it.amount }

    // Validates the typed amount, builds one entry dated today, stores it ahead of the full list
    // and clears amount and note; category and type stay set for the next entry.
    fun addEntry() {
        val amt = amountText.value.trim().toDoubleOrNull()
        // Rejects empty or unparsable text, NaN, infinities, zero and negatives, so only amounts
        // above zero pass.
        if (amt == null || amt.isNaN() || amt.isInfinite() || amt <= 0) {
            error.value = "Enter a valid amount."
            return
        }
        // Checked after the positive test, so the accepted range is above zero up to
        // 99,999,999.99.
        if (amt > 99_999_999.99) {
            error.value = "Amount too large."
            return
        }
        error.value = null
        // Joins the non-blank category and trimmed note with " · ": category "Rent" and note
        // "June" give "Rent · June", either one alone gives just that one, and neither gives an
        // empty note.
        val note = listOfNotNull(
            category.value?.takeIf { it.isNotBlank() },
            noteText.value.trim().takeIf { it.isNotBlank() },
        ).joinToString(" · ")
        // The date is this composition's todayKey, so the new entry matches the Today filter
        // straight away.
        val entry = KhataEntry(
            id = ToolsDataStore.newId(),
            type = if (entryType.value == "income") "income" else "expense",
            amount = amt,
            note = note,
            date = todayKey,
            createdAtMs = System.currentTimeMillis(),
        )
        // Writes the whole list with the new entry first, then clears the inputs and re-reads,
        // keeping the stored list newest-first.
        store.saveKhataEntries(listOf(entry) + entries.value)
        amountText.value = ""
        noteText.value = ""
        reload()
    }

    // Confirm removes every entry carrying the pending id from the current list, writes the result
    // and re-reads; confirm, cancel and outside dismissal all clear pendingDeleteId, which hides
    // the dialog.
    if (pendingDeleteId.value != null) {
        AlertDialog(
            onDismissRequest = { pendingDeleteId.value = null },
            title = { Text("Delete entry?") },
            text = { Text("This khata entry will be removed.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDeleteId.value?.let { id ->
                            store.saveKhataEntries(entries.value.filter { it.id != id })
                            reload()
                        }
                        pendingDeleteId.value = null
                    },
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteId.value = null }) { Text("Cancel") }
            },
        )
    }

    // Same labels as the period chips below, reused in the stat cards and the list heading.
    val periodLabel = when (periodKey) {
        KhataPeriod.Today -> "Aaj"
        KhataPeriod.Week -> "7 din"
        KhataPeriod.Month -> "30 din"
        KhataPeriod.All -> "Kul"
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AutoSizeTitle("Account Khata") },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.semantics { contentDescription = "Back" }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        containerColor = GlColors.Background,
    ) { inner ->
        Column(modifier = Modifier.fillMaxSize().padding(inner).background(GlColors.Background)) {
            // isOnline only controls this banner; nothing else on the screen depends on it.
            OfflineBanner(
                visible = !isOnline,
                message = "Offline — khata is saved on this phone only.",
            )
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // All-time balance card; zero counts as non-negative and gets the success colour.
                item {
                    GlCard {
                        Text("Kul balance (sab waqt)", color = GlColors.OnSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            formatAed(allBalance),
                            color = if (allBalance >= 0) GlColors.Success else GlColors.Danger,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // Each chip only sets period, which re-runs the filtered block through its
                // remember keys.
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        GlPackChip("Aaj", selected = period.value == KhataPeriod.Today, onClick = { period.value = KhataPeriod.Today })
                        GlPackChip("7 din", selected = period.value == KhataPeriod.Week, onClick = { period.value = KhataPeriod.Week })
                        GlPackChip("30 din", selected = period.value == KhataPeriod.Month, onClick = { period.value = KhataPeriod.Month })
                        GlPackChip("Kul", selected = period.value == KhataPeriod.All, onClick = { period.value = KhataPeriod.All })
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        KhataStatCard(
                            label = "Income · $periodLabel",
                            value = formatAed(periodIncome),
                            tint = GlColors.Success,
                            modifier = Modifier.weight(1f),
                        )
                        KhataStatCard(
                            label = "Expense · $periodLabel",
                            value = formatAed(periodExpense),
                            tint = GlColors.Danger,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                item {
                    KhataStatCard(
                        label = "Balance · $periodLabel",
                        value = formatAed(periodBalance),
                        tint = if (periodBalance >= 0) GlColors.Success else GlColors.Danger,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                item {
                    GlCard {
                        Text("Entry add karo (AED)", color = GlColors.OnSurface, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(10.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            GlPackChip("Income", selected = entryType.value == "income", onClick = { entryType.value = "income" })
                            GlPackChip("Expense", selected = entryType.value == "expense", onClick = { entryType.value = "expense" })
                        }
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(
                            value = category.value ?: "",
                            onValueChange = { category.value = it },
                            label = { Text("Category (optional)") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(Modifier.height(8.dp))
                        // Every edit passes through sanitizeAmountInput, so the field holds only
                        // digits and at most one dot, with up to 12 whole and 2 decimal digits.
                        OutlinedTextField(
                            value = amountText.value,
                            onValueChange = { input -> amountText.value = sanitizeAmountInput(input) },
                            label = { Text("Amount (AED)") },
                            placeholder = { Text("0") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Spacer(Modifier.height(8.dp))
                        // An edit that would pass 500 characters is dropped whole, so a long paste
                        // leaves the previous text unchanged.
                        OutlinedTextField(
                            value = noteText.value,
                            onValueChange = { if (it.length <= 500) noteText.value = it },
                            label = { Text("Note (optional)") },
                            minLines = 3,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // The message stays until a later save passes validation and sets error
                        // back to null.
                        error.value?.let { message ->
                            Spacer(Modifier.height(6.dp))
                            Text(message, color = GlColors.Danger, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(8.dp))
                        GlPrimaryButton(text = "Save entry", onClick = { addEntry() })
                    }
                }
                item {
                    Text(
                        "Saved entries ($periodLabel)",
                        color = GlColors.OnSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                // Placeholder card when the chosen period has no entries; the heading item above
                // still shows.
                if (filtered.isEmpty()) {
                    item {
                        GlCard {
                            Text("Is khanay mein abhi koi entry nahi.", color = GlColors.OnSurface)
                        }
                    }
                }
                // Rows are keyed by id, so ids must be unique within the list because LazyColumn
                // rejects duplicate keys. Convert copies the row's amount, note and type into the
                // form without saving; a later save adds a new entry dated today and leaves the
                // original in place.
                items(filtered, key = { it.id }) { row ->
                    KhataEntryCard(
                        entry = row,
                        onDelete = { pendingDeleteId.value = row.id },
                        onConvert = {
                            amountText.value = row.amount.toString()
                            noteText.value = row.note
                            entryType.value = row.type
                        },
                    )
                }
            }
        }
    }
}

/**
 * Shows a label over a bold tinted value on a compact surface; large raises padding from 14dp to
 * 18dp and the value style from titleMedium to headlineSmall, and this screen uses only the
 * default.
 */
@Composable
internal fun KhataStatCard(
    label: String,
    value: String,
    tint: Color,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    Surface(
        modifier = modifier,
        shape = GlShapes.CardCompact,
        color = GlColors.Surface,
    ) {
        Column(modifier = Modifier.padding(if (large) 18.dp else 14.dp)) {
            Text(label, color = GlColors.OnSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(4.dp))
            Text(
                value,
                color = tint,
                fontWeight = FontWeight.Bold,
                style = if (large) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/**
 * Whole amounts print without decimals and others with exactly two, in US format: 250.0 gives "AED
 * 250", 12.5 gives "AED 12.50" and -3.0 gives "AED -3".
 */
internal fun formatAed(amount: Double): String {
    // NaN and infinities show as "AED 0" instead of text such as "NaN".
    if (amount.isNaN() || amount.isInfinite()) return "AED 0"
    val n = if (amount % 1.0 == 0.0) amount.toLong().toString() else String.format(Locale.US, "%.2f", amount)
    return "AED $n"
}

/** Strict AED numeric input: digits plus at most one decimal point. */
internal fun sanitizeAmountInput(raw: String): String {
    // One pass keeps digits and the first dot and drops every other character; lengths are trimmed
    // afterwards.
    val sb = StringBuilder()
    var sawDot = false
    for (ch in raw) {
        when {
            ch.isDigit() -> sb.append('0' + ch.digitToInt())
            // Every later dot is skipped, so "1.2.3" becomes "1.23".
            ch == '.' && !sawDot -> {
                sb.append(ch)
                sawDot = true
            }
        }
    }
    val digits = sb.toString()
    // With at most one dot in the string, split yields one or two parts.
    val parts = digits.split('.')
    // No dot: keep only the first 12 digits.
    return if (parts.size <= 1) {
        digits.take(12)
    } else {
        // Caps the whole part at 12 digits and the fraction at 2: "1234.5678" becomes "1234.56",
        // while ".5" and "7." pass through and parse on save; a lone "." fails to parse and
        // addEntry rejects it.
        parts[0].take(12) + "." + parts[1].take(2)
    }
}
