/*
 * Callback that sets the shared section state to "personal" each time it runs.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class SelectPersonalSection(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setSection(section, "personal")
}

private fun setSection(section: MutableState<String>, value: String) { section.value = value }
