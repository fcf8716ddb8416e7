/*
 * Describes a coupon with eligibility flag, code, integer percent, hint and label, all nullable.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudCouponDto(
    val eligible: Boolean? = null,
    val code: String? = null,
    val percent: Int? = null,
    val hint: String? = null,
    val label: String? = null,
)
