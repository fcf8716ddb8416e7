/*
 * Holds one blocked user together with a nullable blockedAt text value.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.MessengerUserDto

internal data class BlockedRow(
    val user: MessengerUserDto,
    val blockedAt: String?,
)
