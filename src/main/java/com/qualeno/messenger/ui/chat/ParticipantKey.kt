package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ParticipantDto

// List key for a member: user id, else user uuid, else empty.
private object ParticipantKey : (ParticipantDto) -> Any {
    /**
     * The id wins. The uuid is used only when user or its id is null.
     */
    override fun invoke(p: ParticipantDto): Any = p.user?.id ?: p.user?.uuid ?: ""
}
