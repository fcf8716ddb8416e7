/*
 * Stateless singleton that maps a task to its id string.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.ToolTask

internal object DailyTaskIdSelector : (ToolTask) -> String {
    override fun invoke(task: ToolTask): String = task.id
}
