package com.qualeno.messenger.ui.onboarding

import com.qualeno.messenger.data.api.CategoryDto

/** Maps an item index to the key of the subcategory at that index. */
internal class ChildItemKey(
    private val key: (CategoryDto) -> Any,
    private val items: List<CategoryDto>,
) : (Int) -> Any {
    /**
     * index must be in range for items, since List.get throws IndexOutOfBoundsException otherwise.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
