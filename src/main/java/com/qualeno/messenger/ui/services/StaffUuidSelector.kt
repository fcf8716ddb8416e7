/*
 * Maps a staff member to its UUID, giving an empty string when the UUID is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTeamMemberDto

private object StaffUuidSelector : (ServiceTeamMemberDto) -> String {
    override fun invoke(member: ServiceTeamMemberDto): String = member.uuid ?: ""
}
