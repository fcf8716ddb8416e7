/*
 * Builds the labels, result counts and empty-state text for the call history screen from counts
 * and flags passed in. Each function tests its conditions in order and returns the first match,
 * and no state is kept.
 */
package com.qualeno.messenger.call

/** Pure labels/copy for the call history screen. */
object CallHistoryFilters {
    /**
     * A count is shown only when the chip is selected, and an active query shows the filtered
     * count, e.g. total 20 and shown 3 give "All (3)".
     */
    fun chipAllLabel(selected: Boolean, total: Int, queryActive: Boolean, shown: Int): String =
        when {
            selected && queryActive -> "All ($shown)"
            selected -> "All ($total)"
            else -> "All"
        }

    /**
     * Unlike All, the Missed chip shows its total even when not selected, as long as the total is
     * above zero.
     */
    fun chipMissedLabel(
        missedTotal: Int,
        selected: Boolean,
        queryActive: Boolean,
        shown: Int,
    ): String = when {
        selected && queryActive -> "Missed ($shown)"
        missedTotal > 0 -> "Missed ($missedTotal)"
        else -> "Missed"
    }

    /**
     * shown 1 with query "x" and filterMissed gives "1 result in Missed for \"x\""; any other
     * count uses "results".
     */
    fun resultLine(shown: Int, query: String, filterMissed: Boolean): String {
        val noun = if (shown == 1) "result" else "results"
        return "$shown $noun${if (filterMissed) " in Missed" else ""} for \"$query\""
    }

    fun emptyTitle(
        queryActive: Boolean,
        query: String,
        filterMissed: Boolean,
        historyEmpty: Boolean,
    ): String = when {
        queryActive -> "No calls match \"$query\""
        // Under the Missed filter, an empty history gives "No calls yet" rather than "No missed
        // calls".
        filterMissed && historyEmpty -> "No calls yet"
        filterMissed -> "No missed calls"
        else -> "No recent calls"
    }

    fun emptyBody(
        queryActive: Boolean,
        filterMissed: Boolean,
        historyEmpty: Boolean,
        otherFilterHasMatches: Boolean,
    ): String = when {
        // When the other filter has matches for the search, the text points the user to that
        // filter before falling back to the generic search hint.
        queryActive && filterMissed && otherFilterHasMatches ->
            "Nothing in Missed for this search. Try All, or clear search."
        queryActive && !filterMissed && otherFilterHasMatches ->
            "Nothing in All for this search, but Missed has matches — switch filter or clear search."
        queryActive ->
            "Try another name, email, phone, or clear search. Message / Call back stay on each row when results appear."
        filterMissed && historyEmpty ->
            "When someone misses your call—or you miss theirs—it shows up here with Message and Call back."
        filterMissed ->
            "You're all caught up. Pull Refresh if you expect a new miss."
        else ->
            "Tap + to call a contact, or use Call link to create / join a shareable link."
    }

    fun historyBusyLabel(): String = "Updating call history…"

    fun historyErrorHint(): String = "Couldn’t load history. Check network and tap Retry."
}
