package com.qualeno.messenger.data.api

/** True when the listing is marked out of stock, or stock is tracked and the quantity is zero or less. */
fun CatalogDto.isOutOfStock(): Boolean {
    if (inStock == false) return true
    // Untracked stock never counts as out. A tracked but null quantity counts as zero.
    if (trackStock == true && (stockQty ?: 0) <= 0) return true
    return false
}

fun CatalogDto.hasSale(): Boolean {
    val base = price ?: 0.0
    val sale = salePrice ?: return false
    // Price 100 with sale 80 is a sale, and sale 120 is not. With price null or 0, any positive
    // sale counts.
    return sale > 0 && (base <= 0 || sale < base)
}

/**
 * Catalogue quick-add rules:
 * - No variants → add immediately.
 * - Exactly one variant → auto-select it, then add.
 * - Two or more variants → open product detail (do not auto-add).
 */
fun CatalogDto.quickAddCartAction(): CatalogQuickAdd {
    // Variants with no key, name or label are not counted.
    val list = variants.orEmpty().filter {
        !it.key.isNullOrBlank() || !it.name.isNullOrBlank() || !it.label.isNullOrBlank()
    }
    return when {
        list.size >= 2 -> CatalogQuickAdd.OpenDetail
        list.size == 1 -> {
            val only = list.first()
            // The key is preferred, then the name, then the label, each trimmed.
            CatalogQuickAdd.Add(
                variantKey = only.key?.trim()?.takeIf { it.isNotBlank() }
                    ?: only.name?.trim()?.takeIf { it.isNotBlank() }
                    ?: only.label?.trim()?.takeIf { it.isNotBlank() },
            )
        }
        else -> CatalogQuickAdd.Add(null)
    }
}
