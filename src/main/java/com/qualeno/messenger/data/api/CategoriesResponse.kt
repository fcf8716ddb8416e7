/*
 * Carries categories both as a flat list and as a tree, plus an optional message.
 */
package com.qualeno.messenger.data.api

data class CategoriesResponse(
    val categories: List<CategoryDto> = emptyList(),
    val tree: List<CategoryTreeDto> = emptyList(),
    val message: String? = null,
)
