/*
 * Yields a participant key: user id, else uuid, else empty string.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ParticipantDto

internal object GroupInfoParticipantId : (ParticipantDto) -> Any {
    override fun invoke(p: ParticipantDto): Any = p.user?.id ?: p.user?.uuid.orEmpty()
}
