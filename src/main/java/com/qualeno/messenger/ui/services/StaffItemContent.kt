/*
 * Renders one staff member's filter chip in a lazy list, looked up by index; it is selected when
 * its UUID equals the chosen one, and clicking reports that UUID to the callback.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.ServiceTeamMemberDto

private class StaffItemContent(
    private val items: List<Any?>,
    private val selectedStaffUuid: String?,
    private val onPickStaff: (String?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not a ServiceTeamMemberDto.
        val member = items[index] as ServiceTeamMemberDto
        FilterChip(
            selected = selectedStaffUuid == member.uuid,
            onClick = remember(onPickStaff, member) { StaffPickClick(onPickStaff = onPickStaff, member = member) },
            label = StaffNameLabel(member = member),
        )
    }
}
