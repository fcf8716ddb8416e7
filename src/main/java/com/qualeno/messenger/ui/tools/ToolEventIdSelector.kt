/*
 * Maps each ToolEvent to its id, for use as an item key.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.ToolEvent

internal object ToolEventIdSelector : (ToolEvent) -> Any? {
    override fun invoke(event: ToolEvent): Any? {
        return event.id
    }
}
