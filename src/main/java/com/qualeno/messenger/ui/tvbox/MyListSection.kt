/*
 * Draws the My List heading as one composable lazy-list item: a bold white title, a gap, and, when
 * the saved list is empty, a dimmed hint telling the user to heart a title. Saved items are not
 * drawn here.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Suppress("FunctionNaming")
internal class MyListSection(
    private val myList: List<TvVodItem>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Unlike the downloads heading, no spacer comes before the title, so it sits flush with
        // the item above.
        Text("My List", color = Color.White, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        if (myList.isEmpty()) {
            Text(
                "Heart a movie or cartoon to save here",
                color = Color.White.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

}
