/*
 * Carries an optional Int count and an optional String quantity.
 */
package com.qualeno.messenger.data.api

data class ConsumeAdViewsBody(
    val count: Int? = null,
    val quantity: String? = null,
)
