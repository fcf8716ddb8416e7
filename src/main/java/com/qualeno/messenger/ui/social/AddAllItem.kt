/*
 * Renders a full-width button as a lazy list item; a click hands the coroutine scope, context,
 * repository and shared state holders to addAll. The button's enabled flag, spinner and label all
 * read addAllBusy, so that one flag switches the item between its idle "Add all (N)" look and its
 * busy "Adding..." look.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

/**
 * addableCount is a plain Int fixed at construction, unlike the MutableState fields, so the
 * label's number changes only when a new AddAllItem is built. loading gates the button but is not
 * passed to addAll.
 */
private class AddAllItem(
    private val addAllBusy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val context: Context,
    private val social: SocialRepository,
    private val matched: MutableState<List<MatchedContactDto>>,
    private val pendingIds: MutableState<Set<Long>>,
    private val info: MutableState<String?>,
    private val addableCount: Int,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
    // Disabled while addAllBusy or loading is true, so taps during a running add or a list load
    // fire no onClick.
    Button(
        onClick = {
            addAll(
                scope = scope,
                addAllBusy = addAllBusy,
                error = error,
                context = context,
                social = social,
                matched = matched,
                pendingIds = pendingIds,
                info = info,
            )
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        enabled = !addAllBusy.value && !loading.value,
    ) {
        // The spinner and its 8 dp gap appear only in the busy state, ahead of the label.
        if (addAllBusy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            if (addAllBusy.value) "Adding..." else "Add all ($addableCount)",
        )
    }
    }
}
