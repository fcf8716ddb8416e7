package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Acts as the LazyListScope builder itself. Every total and the filtered list are fixed at
 * construction, so the caller must build a new instance whenever they change.
 */
internal class AccountKhataListContent(
    private val filtered: List<KhataEntry>,
    private val period: MutableState<KhataPeriod>,
    private val periodLabel: String,
    private val periodIncome: Double,
    private val periodExpense: Double,
    private val periodBalance: Double,
    private val allBalance: Double,
    private val entryType: MutableState<String>,
    private val category: MutableState<String>,
    private val amountText: MutableState<String>,
    private val error: MutableState<String?>,
    private val noteText: MutableState<String>,
    private val todayKey: String,
    private val store: ToolsDataStore,
    private val entries: MutableState<List<KhataEntry>>,
    private val pendingDeleteId: MutableState<String?>,
    private val onBack: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override operator fun invoke(scope: LazyListScope) {
        scope.item { MesSectionTitle("دفتر الحسابات") }
        // This write changes only the shared state. periodLabel, the totals and filtered still
        // hold the old period until the caller rebuilds this content.
        scope.item { PeriodSelector(period = period.value, onChange = { period.value = it }) }
        scope.item {
            MesSectionCard(title = periodLabel, subtitle = "الدخل ${money(periodIncome)} - المصروف ${money(periodExpense)}") {}
        }
        scope.item {
            MesSectionCard(title = periodLabel, subtitle = period.value.label) {
                AmountLine("الصافي", periodBalance, periodBalance, largerFont = true)
                AmountLine("الرصيد الإجمالي", allBalance, allBalance, largerFont = true)
            }
        }
        scope.item { MesInputCard(title = "إضافة عملية") { AddForm(entryType, category, amountText, error, noteText, todayKey, store, entries) } }
        scope.item { MesSectionTitle("سجل العمليات في ${period.value.label.lowercase()}") }
        // Entry ids serve as lazy-list keys, so they must be unique within the shown entries or
        // Compose throws.
        if (filtered.isEmpty()) {
            scope.item { EmptyState() }
        } else {
            // Only the 50 most recent entries are listed
            scope.items(filtered.take(50), key = { it.id }) { entry ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = GlColors.surface,
                ) {
                    // All rows share one pendingDeleteId, so at most one entry can be pending
                    // deletion at a time.
                    KhataEntryRow(entry, pendingDeleteId)
                }
            }
        }
        scope.item { MesBackButton(onBack = onBack) }
    }
}
