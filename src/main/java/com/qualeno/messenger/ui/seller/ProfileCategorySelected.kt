/*
 * Records only the id of a picked category and drops the rest of the FlatCategoryPick.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ProfileCategorySelected(
    private val profileCategoryId: MutableState<Long>,
) : (FlatCategoryPick) -> Unit {
    override fun invoke(it: FlatCategoryPick) {
        profileCategoryId.value = it.id
    }
}
