/*
 * Supplies the content of a box as a lazy list of seller cards spaced 8 dp apart, with a loading
 * placeholder in front when needed. Tapping a card that has an identifier passes that identifier
 * and a display name to onOpenStorefront. The pane only reads its two state holders and never
 * writes them.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto

@Composable
internal fun MarketSellersPane(
    sellers: MutableState<List<BusinessDto>>,
    sellersLoading: MutableState<Boolean>,
    onOpenStorefront: (String, String) -> Unit,
): @Composable BoxScope.() -> Unit = {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Placeholder row while the first page of sellers is loading
        if (sellersLoading.value && sellers.value.isEmpty()) {
            // The condition also requires an empty list, so the placeholder disappears as soon as
            // any seller is present, even while loading continues.
            item { SellerRowSkeleton() }
        }
        // Keys use the seller uuid and fall back to the position, with different prefixes so the
        // two kinds cannot collide. A seller with uuid abc gets u:abc, and one without a uuid at
        // index 3 gets i:3. Compose requires keys to be unique, so the list must not repeat a
        // uuid. Sellers without a uuid ignore clicks, and a missing displayName is passed as Shop.
        itemsIndexed(
            sellers.value,
            key = { index, seller -> seller.uuid?.let { "u:$it" } ?: "i:$index" },
        ) { _, seller ->
            MarketSellerCard(
                seller,
                onClick = {
                    val uuid = seller.uuid ?: return@MarketSellerCard
                    onOpenStorefront(uuid, seller.displayName ?: "Shop")
                },
            )
        }
    }
}
