/*
 * Handles a quick-add tap on a catalog item, using the item's quick-add action to pick one of two
 * paths. If the item needs an option chosen first, it shows a notice and opens the listing. If it
 * can be added directly, it adds it to the cart in a coroutine on the given scope. On success it
 * refreshes the cart states and clears the shared error; on failure it puts the API message into
 * the error state. Any other action result does nothing.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CartLineDto
import com.qualeno.messenger.data.api.CatalogDto
import com.qualeno.messenger.data.api.CatalogQuickAdd
import com.qualeno.messenger.data.api.quickAddCartAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddToCartClick(
    private val item: CatalogDto,
    private val coroutineScope: CoroutineScope,
    private val error: MutableState<String?>,
    private val tokenStore: TokenStore,
    private val onOpenListing: (String) -> Unit,
    private val onOpenStorefront: (String, String?) -> Unit,
    private val recentViewed: MutableState<List<Triple<String, String, String>>>,
    private val commerce: CommerceRepository,
    private val id: String,
    private val cartCount: MutableState<Int>,
    private val cartLines: MutableState<List<CartLineDto>>,
    private val cartSubtotal: MutableState<Double>,
    private val cartCurrency: MutableState<String>,
    private val cartHint: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    val add = item.quickAddCartAction()
    if (add is CatalogQuickAdd.OpenDetail) {
      // The listing needs an option picked on its detail page before it can be added.
      setError(error, "Pick an option on the listing · Larkspur Shop")
      openListing(
          tokenStore,
          onOpenListing,
          onOpenStorefront,
          recentViewed,
          item,
      )
    } else if (add is CatalogQuickAdd.Add) {
      coroutineScope.launch {
        // The cart entry uses the constructor's id, not item.uuid, together with the variant key
        // carried by the Add result.
        runCatching { commerce.addToCart(id, variantKey = add.variantKey) }.onSuccess {
          // All five cart states go to refreshCartBadge only after a successful add, and the error
          // is cleared just then, so an earlier error stays visible until the add succeeds.
          refreshCartBadge(coroutineScope, commerce, cartCount, cartLines, cartSubtotal, cartCurrency, cartHint)
          setError(error, null)
        }.onFailure { setError(error, ApiError.message(it)) }
      }
    }
  }
}

/**
 * This helper is private to the file, so the same-named helper elsewhere in the package does not
 * clash with it.
 */
private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
