/*
 * Text-change handler that copies each new search query into memberSearch unchanged.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class MemberSearchChange(
        private val memberSearch: MutableState<String>,
) : (String) -> Unit {
        override fun invoke(it: String) {
                memberSearch.value = it
        }
}
