/*
 * Shows the "Load more" button's content, switching between a spinner and text on the shared
 * browseLoading flag.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Content of the "Load more" button: a spinner while a page is loading. */
internal class FriendsScreenLoadMoreLabel(
    private val browseLoading: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading the flag here makes the label recompose when loading starts or ends.
        if (browseLoading.value) {
            // The small fixed size and thin stroke let the spinner fit inside the button.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            // Shown whenever the flag is false, including before any page has loaded.
            Text("Load more")
        }
    }
}
