/*
 * Shows the search example hint: a sample of the accepted input formats while the tab is Find, and
 * a list of searchable fields on any other tab.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FriendsSearchExamplePlaceholder(
    private val tabState: MutableState<FriendsTab>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (readTab(tabState) == FriendsTab.Find) "e.g. name@email.com, @user, or +9715…"
            else "Name, email, phone, or @username"
        )
    }
}
