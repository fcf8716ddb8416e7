/*
 * Response holding a non-null list of AffiliateDto, read from the JSON key affiliates.
 */
package com.qualeno.messenger.data.api

data class AffiliatesResponse(
    val affiliates: List<AffiliateDto>,
)
