/*
 * Adds one lazy-list item to the find tab: a button that switches the shared tab state to the Find
 * tab, followed by an 8 dp gap.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.R

private fun LazyListScope.findTabItem(
    tab: MutableState<FriendsTab>,
) {
    // The button and the spacer sit in a single item, so they are laid out and scrolled as one
    // entry.
    item {
        TextButton(onClick = { setTab(tab, FriendsTab.Find) }) { Text(m(tab, R.string.friend_find_users)) }
        Spacer(Modifier.height(8.dp))
    }
}
