package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTeamMemberDto

/** List key for service team members: uuid, else empty. */
internal object ServiceMemberUuidKey : (ServiceTeamMemberDto) -> String {

  /**
   * Every member without a uuid maps to the same empty key.
   */
  override fun invoke(member: ServiceTeamMemberDto): String =

    member.uuid ?: ""

}
