/*
 * Holds fixed user-facing strings for the empty, nearly-full and retry states of the tools
 * screens. They are compile-time constants, so callers reference the text directly and any change
 * of wording is made here.
 */
package com.qualeno.messenger.ui.tools

/** End-user tools copy. */
object ToolsStorageCopy {
    const val LOCK_EMPTY =
        "Add first private file — + Add or Camera only (not full phone mirror)."
    const val LOCK_EMPTY_FILTER =
        "No items in this filter — try All or Add / Camera."
    const val CLOUD_EMPTY =
        "No chat media using quota yet — send media or create a backup when ready."
    /**
     * The text tells the user that chat attachments soft-fail once quota is exceeded, and points
     * them to the packs offered below.
     */
    const val CLOUD_NEARLY_FULL =
        "Cloud storage nearly full — free space or buy a pack below. Chat attach soft-fails when over quota."
    const val PHOTO_EMPTY =
        "Add Photo or Video — first item becomes the public cover."
    const val PHOTO_EMPTY_GATED =
        "No shop gallery yet — set up freelancer/company in My Shop first."
    const val SOFT_RETRY_HINT =
        "Soft-fail — Retry when ready. Not Dual GO."
}
