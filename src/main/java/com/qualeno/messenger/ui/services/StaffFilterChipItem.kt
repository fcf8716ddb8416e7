/*
 * Renders the lazy-list chip that clears the staff filter; it shows as selected while no staff
 * UUID is chosen, and clicking it reports null to the callback.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class StaffFilterChipItem(
    private val selectedStaffUuid: String?,
    private val onPickStaff: (String?) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = selectedStaffUuid == null,
            onClick = remember(onPickStaff) { StaffFilterClick(onPickStaff = onPickStaff) },
            label = { Text("Any staff") },
        )
    }
}
