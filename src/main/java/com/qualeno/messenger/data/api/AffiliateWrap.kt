/*
 * Wraps one nullable AffiliateDto with an optional message, so a reply may lack either one.
 */
package com.qualeno.messenger.data.api

data class AffiliateWrap(
    val affiliate: AffiliateDto?,
    val message: String? = null,
)
