/*
 * Click handler that copies the given profile link through copyText and then reports it in
 * infoState.
 */
package com.qualeno.messenger.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState

private class UsernameScreenCopyLinkAction(
    private val context: Context,
    private val linkUrl: String,
    private val infoState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        copyText(context, linkUrl)
        // Set after copyText returns, without checking whether copying worked.
        infoState.value = "Profile link copied"
    }
}
