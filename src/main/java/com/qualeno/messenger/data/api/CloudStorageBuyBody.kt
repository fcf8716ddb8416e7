/*
 * Request body for buying a storage SKU; quantity defaults to one.
 */
package com.qualeno.messenger.data.api

data class CloudStorageBuyBody(
    val sku: String,
    val quantity: Int = 1
)
