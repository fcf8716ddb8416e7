package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto

/**
 * Ends the call with the given [uuid].
 */
internal suspend fun endCall(
    calls: CallRepository,
    uuid: String,
): CallDto? = calls.end(uuid)
