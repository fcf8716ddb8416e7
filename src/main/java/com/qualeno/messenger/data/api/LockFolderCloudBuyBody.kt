/*
 * Groups optional purchase fields; any field left unset keeps its null default.
 */
package com.qualeno.messenger.data.api

data class LockFolderCloudBuyBody(
    val sku: String? = null,
    val quantity: Int? = null,
    val coupon: String? = null,
    val message: String? = null,
    val cloud: String? = null,
    val error: String? = null,
)
