/*
 * Response wrapping an optional media export and an optional message, both null by default.
 */
package com.qualeno.messenger.data.api

data class ExportMediaResponse(
    val export: ExportMediaDto? = null,
    val message: String? = null,
)
