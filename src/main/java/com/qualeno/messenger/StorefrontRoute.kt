package com.qualeno.messenger

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.qualeno.messenger.ui.market.StorefrontScreen
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/** A shop's storefront: the business uuid and the URL-encoded shop title (MessengerNavContent, ListingDetailRoute). */
internal const val ROUTE_STOREFRONT = "storefront/{communityUuid}/{title}"

internal val storefrontRouteArguments = listOf(
    navArgument("communityUuid") { type = NavType.StringType },
    navArgument("title") { type = NavType.StringType; defaultValue = "" },
)

/** Opens the storefront of [businessUuid]; the title is URL-encoded as the other callers of the route do. */
internal fun NavHostController.openStorefront(businessUuid: String, title: String) {
    navigate("storefront/$businessUuid/${URLEncoder.encode(title, StandardCharsets.UTF_8.toString())}")
}

/** [ROUTE_STOREFRONT]: the storefront with the container's commerce repository; a listing opens its detail. */
internal class StorefrontRoute(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        StorefrontScreen(
            businessUuid = entry.arguments?.getString("communityUuid").orEmpty(),
            // URLEncoder wrote spaces as "+"; the route's own decoding leaves them.
            title = entry.arguments?.getString("title").orEmpty().replace('+', ' '),
            commerce = container.commerceRepository,
            onBack = { nav.popBackStack() },
            onOpenListing = { nav.navigate("listing/$it") },
        )
    }
}
