/*
 * Maps a team member to its uuid, or to an empty string when the uuid is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTeamMemberDto

internal object StaffTeamMemberUuid : Function1<ServiceTeamMemberDto, String> {
    override fun invoke(member: ServiceTeamMemberDto): String = member.uuid.orEmpty()
}
