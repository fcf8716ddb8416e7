/*
 * Draws a rounded search bar whose text field reads and writes the shared searchQ state directly,
 * on every keystroke. The caller's FocusRequester is attached to the field so that other code can
 * move focus into it. The placeholder and the clear button both read searchQ, so they appear or
 * disappear on recomposition as the text becomes empty or not.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Marketplace search field.
 */
@Composable
internal fun MarketSearchField(
    searchQ: MutableState<String>,
    searchFocus: FocusRequester,
) {
  // The background is applied before the padding, so the fill and its 14dp corners cover the
  // padded area too.
  Row(
      Modifier.fillMaxWidth()
          .background(GlColors.marketSearchFill, RoundedCornerShape(14.dp))
          .padding(horizontal = 12.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    Icon(
        Icons.Default.Search,
        null,
        Modifier.size(20.dp),
        tint = GlColors.marketMuted,
    )
    Spacer(Modifier.width(8.dp))
    // weight(1f) gives the field all the width left over after the icon, the spacer and any clear
    // button.
    BasicTextField(
        value = searchQ.value,
        onValueChange = { searchQ.value = it },
        textStyle =
            MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
        singleLine = true,
        modifier = Modifier.weight(1f).focusRequester(searchFocus),
        decorationBox = { inner ->
          if (searchQ.value.isEmpty()) {
            // The hint is drawn in the same box as inner() only while the text is empty, so it
            // never overlaps typed text.
            Text(
                "Search listings on the global marketplace…",
                color = GlColors.marketMuted,
                fontSize = 15.sp,
                style = MaterialTheme.typography.bodyMedium,
            )
          }
          inner()
        },
    )
    if (searchQ.value.isNotEmpty()) {
      // Setting searchQ to an empty string hides this button and brings back the placeholder.
      IconButton(onClick = { searchQ.value = "" }, modifier = Modifier.size(28.dp)) {
        Icon(
            Icons.Default.Close,
            "Clear",
            Modifier.size(16.dp),
            tint = GlColors.marketMuted,
        )
      }
    }
  }
}
