/*
 * Text-change callback that writes each edit of the group title straight into groupTitle.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class NewChatScreenGroupTitleChange(
    private val groupTitle: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        groupTitle.value = it
    }
}
