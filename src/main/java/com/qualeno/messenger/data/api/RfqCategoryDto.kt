/*
 * Holds a category record from JSON; every field may be null.
 */
package com.qualeno.messenger.data.api

data class RfqCategoryDto(
    val id: Long? = null,
    val uuid: String? = null,
    val slug: String? = null,
    val name: String? = null,
)
