/*
 * Lists plans; a missing plans key leaves an empty list.
 */
package com.qualeno.messenger.data.api

data class SellerPlansResponse(
    val plans: List<SellerPlanDto> = emptyList(),
    val message: String? = null,
)
