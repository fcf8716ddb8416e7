package com.qualeno.messenger.ui.account

/** The edit-profile screen's texts, by key ([L].save.tr() ...). */
internal object L {
    val editProfile = "Edit profile"
    val back = "Back"
    val save = "Save"
    val saving = "Saving…"
    val bio = "Bio"
    val profileLink = "Profile link"
    val cancel = "Cancel"
}

/** The text in the app's language; the app's texts are English. */
internal fun String.tr(): String = this
