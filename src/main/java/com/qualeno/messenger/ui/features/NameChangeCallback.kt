/*
 * A one-argument callback that forwards each new name, with the held name state, to setName.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class NameChangeCallback(
    private val name: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) = setName(name, it)
}
