/*
 * Click handler bound to one fixed key; every call overwrites the shared category state with that
 * key.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

// Selects a creator request category.
internal class CategorySelectAction(
    private val key: String,
    private val creatorCategory: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        creatorCategory.value = key
    }
}
