/*
 * Returns the first string of a three-string row triple.
 */
package com.qualeno.messenger.ui.market

private object TripleFirst : (Triple<String, String, String>) -> String {
    override fun invoke(row: Triple<String, String, String>): String = row.first
}
