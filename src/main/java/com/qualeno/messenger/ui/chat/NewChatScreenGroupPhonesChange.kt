/*
 * Text-change callback that stores each edit of the comma-separated phone field, unparsed.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class NewChatScreenGroupPhonesChange(
    private val groupPhones: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        groupPhones.value = it
    }
}
