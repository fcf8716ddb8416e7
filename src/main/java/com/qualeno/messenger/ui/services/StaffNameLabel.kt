/*
 * Chip label showing a staff member's display name, or Staff when the name is null.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.ServiceTeamMemberDto

internal class StaffNameLabel(
    private val member: ServiceTeamMemberDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(member.displayName ?: "Staff")
    }
}
