package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.BusinessDto

/**
 * Where a services directory card leads: the provider's [business] profile, and [fromStaff] when
 * that profile came from its staff record (services/staff/{uuid}) rather than the card itself.
 */
data class StaffDestination(
    val business: BusinessDto,
    val fromStaff: Boolean,
)
