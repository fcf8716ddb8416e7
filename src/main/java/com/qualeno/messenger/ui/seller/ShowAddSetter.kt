/*
 * Function object that sets showAdd to true each time it is invoked.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

// Opens the add-item form.
internal class ShowAddSetter(
    private val showAdd: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAdd.value = true
    }
}
