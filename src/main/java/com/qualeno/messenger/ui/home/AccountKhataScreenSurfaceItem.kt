package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.KhataEntry
import com.qualeno.messenger.data.ToolsDataStore
import com.qualeno.messenger.ui.theme.GlColors
import com.qualeno.messenger.ui.theme.GlShapes

@Composable
private fun LazyItemScope.AccountKhataScreenSurfaceItem(entryType: MutableState<String>, category: MutableState<String>, amountText: MutableState<String>, error: MutableState<String?>, noteText: MutableState<String>, todayKey: String, store: ToolsDataStore, entries: MutableState<List<KhataEntry>>) {
    // Wraps the entry form in a compact full-width card. The state is passed as MutableState, so
    // the caller owns it and it outlives this item.
    Surface(modifier = Modifier.fillMaxWidth(), shape = GlShapes.cardCompact, color = GlColors.surface) {
        AccountKhataScreenSurfaceContent(entryType, category, amountText, error, noteText, todayKey, store, entries)
    }
}
