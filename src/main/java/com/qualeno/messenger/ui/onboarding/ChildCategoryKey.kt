package com.qualeno.messenger.ui.onboarding

import com.qualeno.messenger.data.api.CategoryDto

/** Item key for subcategory chips: id, else slug, else empty. */
object ChildCategoryKey : (CategoryDto) -> Any {
    /**
     * Uses the same id-then-slug order as the parent chips, so these keys must be unique within
     * the subcategory list.
     */
    override fun invoke(category: CategoryDto): Any = category.id ?: category.slug ?: ""
}
