package com.qualeno.messenger.ui.auth

/** Static ISO country + international dial-code pair. */
data class CountryDial(
    val flag: String,
    /** ISO 3166-1 alpha-2 region code (e.g. US, GB). */
    val iso: String,
    /** Display dial prefix including '+' (e.g. +1). */
    val dial: String,
    val name: String,
) {
    fun displayLabel(): String = "$flag $iso · $name $dial"

    fun matchesQuery(q: String): Boolean {
        if (q.isBlank()) return true
        val s = q.trim().lowercase()
        // A leading '+' is ignored on both sides, so "971" and "+971" both match AE; a blank query
        // matches all.
        return iso.lowercase().contains(s) ||
            name.lowercase().contains(s) ||
            dial.contains(s) ||
            dial.removePrefix("+").contains(s.removePrefix("+"))
    }
}
