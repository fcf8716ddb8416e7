/*
 * Moves the calendar cursor back by one month.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class PreviousMonthAction(
    private val cursor: MutableState<Calendar>,
) : () -> Unit {
    override fun invoke() {
        // Subtracts on a clone, leaving the old Calendar unchanged; March 31 becomes the last day
        // of February.
        val updated = (cursor.value.clone() as Calendar).apply { add(Calendar.MONTH, -1) }
        cursor.value = updated
    }
}
