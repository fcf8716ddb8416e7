package com.qualeno.messenger.ui.account

// Value-change callback for a read-only field; input is ignored.
private class EditProfileIgnoreText : (String) -> Unit {
    /**
     * Returns Unit without touching state, so the field keeps its bound value.
     */
    override fun invoke(text: String) = Unit
}
