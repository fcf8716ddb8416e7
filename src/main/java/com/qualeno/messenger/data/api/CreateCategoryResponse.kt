/*
 * Response to category creation, carrying an optional message, the category tree and the created
 * category.
 */
package com.qualeno.messenger.data.api

data class CreateCategoryResponse(
    val message: String? = null,
    val tree: List<CategoryTreeDto> = emptyList(),
    val category: CategoryDto? = null
)
