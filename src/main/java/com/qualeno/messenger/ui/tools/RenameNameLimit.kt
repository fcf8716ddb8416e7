/*
 * Caps the rename text at 200 characters, so a 250-character paste keeps only its first 200.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class RenameNameLimit(
    private val nameState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) { nameState.value = it.take(200) }
}
