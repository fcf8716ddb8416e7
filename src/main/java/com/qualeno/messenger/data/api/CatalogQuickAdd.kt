package com.qualeno.messenger.data.api

/** Ação rápida do catálogo: adicionar uma variante ou abrir a ficha. */
sealed class CatalogQuickAdd {
    /**
     * The key is nullable, so handlers must accept an add without a variant.
     */
    data class Add(val variantKey: String?) : CatalogQuickAdd()

    data object OpenDetail : CatalogQuickAdd()
}
