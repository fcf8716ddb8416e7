/*
 * Holds a name and address from JSON, either possibly absent.
 */
package com.qualeno.messenger.data.api

data class BusinessWorksAtDto(
    val name: String? = null,
    val address: String? = null,
)
