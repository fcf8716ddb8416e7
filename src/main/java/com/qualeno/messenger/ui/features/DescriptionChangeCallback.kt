/*
 * A one-argument callback that passes each new text, with the held description state, to
 * setDescription.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class DescriptionChangeCallback(
    private val description: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) = setDescription(description, it)
}
