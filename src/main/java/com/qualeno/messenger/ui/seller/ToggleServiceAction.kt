/*
 * Toggles one slug in the selected set on each call, assigning a new set rather than mutating the
 * old one.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ToggleServiceAction(
    private val slug: String,
    private val selectedServiceSlugs: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectedServiceSlugs.value =
            if (slug in selectedServiceSlugs.value) selectedServiceSlugs.value - slug else selectedServiceSlugs.value + slug
    }
}
