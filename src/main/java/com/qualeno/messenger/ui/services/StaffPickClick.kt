/*
 * Click handler reporting the member's UUID to the staff callback; a null UUID is passed through
 * unchanged.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTeamMemberDto

internal class StaffPickClick(
    private val onPickStaff: (String?) -> Unit,
    private val member: ServiceTeamMemberDto,
) : () -> Unit {
    override fun invoke() {
        onPickStaff(member.uuid)
    }
}
