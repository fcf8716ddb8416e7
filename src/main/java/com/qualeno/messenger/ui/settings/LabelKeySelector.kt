/*
 * The key for a label is its id as text, or else its name, or else an empty string.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.api.ChatLabelDto

internal object LabelKeySelector : (ChatLabelDto) -> Any {
    override fun invoke(it: ChatLabelDto): Any = (it.id?.toString() ?: it.name).orEmpty()
}
