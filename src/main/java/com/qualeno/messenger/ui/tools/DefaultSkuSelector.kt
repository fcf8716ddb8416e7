package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.LockFolderCloudPackageDto

internal class DefaultSkuSelector(
    private val packages: List<LockFolderCloudPackageDto>,
    private val selectedSku: MutableState<String>,
) {
    // Keeps the current selection if it is still offered; otherwise prefers "gb_15", then the first package.
    fun selectDefaultSku() {
        // Returns without writing, so a still-offered selection is left untouched.
        for (p in packages) {
            if (p.sku == selectedSku.value) return
        }
        val sku = packages.firstOrNull { it.sku == "gb_15" }?.sku
            ?: packages.firstOrNull()?.sku
            ?: "gb_1"
        selectedSku.value = sku
    }
}
