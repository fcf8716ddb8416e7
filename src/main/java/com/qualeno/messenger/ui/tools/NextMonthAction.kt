/*
 * Advances the calendar cursor by one month.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class NextMonthAction(
    private val cursor: MutableState<Calendar>,
) : () -> Unit {
    override fun invoke() {
        // Adds to a clone, leaving the old Calendar unchanged; January 31 becomes the last day of
        // February.
        val updated = (cursor.value.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        cursor.value = updated
    }
}
