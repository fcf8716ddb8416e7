/*
 * Renders the storefront panel shown for an empty cart: an icon, a title and a hint whose texts
 * come from shared nullable states with built-in fallbacks, an optional extra hint, a button that
 * scrolls the catalogue list to its top, and a link button shown only when a non-blank catalogue
 * URL exists. The class keeps the states its caller hands in and reads them during composition, so
 * any change to them recomposes the panel. Two private factory functions build the click handlers,
 * and both write into the shared info state when the list is empty or no app can open the link.
 */
package com.qualeno.messenger.ui.market

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.CatalogDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.core.net.toUri

internal class StorefrontColumnContent(
    private val cartAddItemsCta: MutableState<String?>,
    private val cartHint: MutableState<String?>,
    private val cartViewCatalogueHint: MutableState<String?>,
    private val scope: CoroutineScope,
    private val catalogListState: LazyListState,
    private val catalogs: MutableState<List<CatalogDto>>,
    private val info: MutableState<String?>,
    private val catalogueUrl: MutableState<String>,
    private val context: Context
) {
    @Composable
    fun invoke() {
        // A blank or whitespace-only URL becomes null, so a value such as "  " hides the link
        // button further down.
        val catalogueHref =
            catalogueUrl.value?.takeIf { item -> item.isNotBlank() }
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.ShoppingBag,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            // Only null falls back to the built-in title; any value set in the state is shown as
            // it is.
            Text(
                text = cartAddItemsCta.value ?: "Add items…",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = cartHint.value
                    ?: "Cart is empty — Add items from this QualeNo catalogue.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
            // This hint has no fallback, so when the state is null nothing is drawn and the column
            // loses one item.
            cartViewCatalogueHint.value?.let { hint ->
                Text(
                    text = hint,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // storefrontScrollToCatalogs runs on each recomposition and returns a new lambda that
            // captures the same state objects. On click it scrolls the shared list to item 0 in a
            // coroutine on scope, and it sets the info message if the catalogue list is still
            // empty.
            Button(
                onClick = storefrontScrollToCatalogs(
                    scope,
                    catalogListState,
                    catalogs,
                    info
                ),
                modifier = Modifier.fillMaxWidth(),
                content = { Text("Browse catalogue") }
            )
            // The link button exists only while the URL is non-blank, so its handler always
            // receives a non-null string.
            if (catalogueHref != null) {
                // The handler captures the URL from this composition; a later URL change builds a
                // new handler on recomposition.
                TextButton(
                    onClick = storefrontOpenCatalogueUrl(this, context, catalogueHref, info),
                    content = { Text("Open catalogue link") }
                )
            }
        }
    }
}

/** Scrolls the catalogue back into view; with no items yet it says so. */
private fun storefrontScrollToCatalogs(
    scope: CoroutineScope,
    catalogListState: LazyListState,
    catalogs: MutableState<List<CatalogDto>>,
    info: MutableState<String?>,
): () -> Unit = {
    scope.launch { catalogListState.animateScrollToItem(0) }
    if (catalogs.value.isEmpty()) info.value = "No items in this catalogue yet"
}

/** Opens the catalogue link in a browser; without one to open it, the info message says so. */
private fun storefrontOpenCatalogueUrl(column: ColumnScope, context: Context, url: String, info: MutableState<String?>): () -> Unit = {
    try {
        // ACTION_VIEW lets the system choose an app registered for the URI; when none matches,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
    } catch (e: ActivityNotFoundException) {
        // Only this exception is caught, and the message goes into the same info state that the
        // browse button writes, so it replaces any earlier message.
        info.value = "No app can open the catalogue link"
    }
}
