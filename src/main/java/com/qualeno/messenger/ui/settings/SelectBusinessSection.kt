/*
 * Callback that sets the shared section state to "business" each time it runs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SelectBusinessSection(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setSection(section, "business")
}

private fun setSection(section: MutableState<String>, value: String) { section.value = value }
