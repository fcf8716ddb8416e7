package com.qualeno.messenger.ui.chat

/**
 * Data class equality compares all four fields, so identical entries are equal.
 */
private data class CountryDial(val flag: String, val iso: String, val dial: String, val name: String) {
    /** Single-line label: flag, ISO code, name and dial code. */
    fun displayLabel(): String = "$flag $iso · $name $dial"
}
