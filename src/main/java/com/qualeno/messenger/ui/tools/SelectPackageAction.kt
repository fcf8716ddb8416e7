/*
 * Click handler that stores the package's sku as the selection, falling back to "gb_1" when the
 * sku is null.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.LockFolderCloudPackageDto

internal class SelectPackageAction(
    private val p: LockFolderCloudPackageDto,
    private val selectedSku: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        selectedSku.value = p.sku ?: "gb_1"
    }
}
