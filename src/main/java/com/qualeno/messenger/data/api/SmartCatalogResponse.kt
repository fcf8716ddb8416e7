/*
 * Data holder with four nullable fields: a message, a catalog, parsed details and a created flag.
 */
package com.qualeno.messenger.data.api

data class SmartCatalogResponse(
    val message: String?,
    val catalog: CatalogDto?,
    val parsed: SmartParsedDto?,
    val created: Boolean?,
)
