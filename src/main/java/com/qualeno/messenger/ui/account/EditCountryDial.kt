package com.qualeno.messenger.ui.account

/** One row in the edit-profile country picker (flag, ISO code, dial code and name). */
internal data class EditCountryDial(
    val flag: String,
    val iso: String,
    val dial: String,
    val name: String,
) {
    /**
     * Example: iso "FR", name "France", dial "+33" gives "<flag> FR · France +33".
     */
    fun displayLabel(): String = "$flag $iso · $name $dial"
}
