/*
 * Holds a document entry from JSON; every field may be null.
 */
package com.qualeno.messenger.data.api

data class RfqDocumentDto(
    val name: String? = null,
    val path: String? = null,
    val url: String? = null,
    val message: String? = null,
)
