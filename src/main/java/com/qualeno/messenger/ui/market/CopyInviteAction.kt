package com.qualeno.messenger.ui.market

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

/** Copies the referral share text when present, else an invite built from the referral code, or sets an error if neither is available. */
private class CopyInviteAction(
    private val context: Context,
    private val referralShare: MutableState<String>,
    private val referralCode: MutableState<String>,
    private val error: MutableState<String>,
    private val info: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Blank share text falls through to an invite built from the referral code.
        val inviteText = referralShare.value?.takeIf { it.isNotBlank() }
            ?: referralCode.value?.let { "QualeNo invite ref=$it" }
        // Returns before the clipboard or info is touched, so only the error message is set.
        if (inviteText.isNullOrBlank()) {
            error.value = "No invite yet — Refresh or claim @username first."
            return
        }
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText("invite", inviteText))
        info.value = "Invite copied"
    }
}
