package com.qualeno.messenger.toolsmedia.partnerapps

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.qualeno.messenger.MainActivity
import com.qualeno.messenger.stubs.apps
import com.qualeno.messenger.stubs.onboarding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start: Me → Settings → Account → "Country · city" opens the market
 * chooser (active markets only; nothing to set before a choice), which sets the market country; its
 * "City on map" goes on to the geo ladder (country → city → area), whose area sets the whole path.
 * Both land in the app's token store and on the stand-in's profile.
 */
// At 320dp the platform measures the chooser's dialog window once. Wider, ViewRootImpl.measureHierarchy measures it
// first at config_prefDialogWidth (320dp), then at its full width. Each pass writes the LazyColumn's parent-size
// state with the other width (LazyItemScopeImpl.setMaxSize), traversal after traversal, so Compose never gets
// idle (AppNotIdleException). It is the library's and the platform's doing, not the chooser's code.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class GeoPickerJobTest : PartnerAppsTestBase() {
    @Before
    fun markets() = synchronized(server.state) {
        val o = server.state.onboarding
        o.countries.clear()
        o.countries += mapOf("code" to "AE", "name" to "United Arab Emirates", "sort_order" to 1, "is_active_market" to true)
        o.countries += mapOf("code" to "OM", "name" to "Oman", "sort_order" to 2, "is_active_market" to true)
        o.countries += mapOf("code" to "FR", "name" to "France", "sort_order" to 3, "is_active_market" to false)
        val geo = server.state.apps()
        geo.cities.clear()
        geo.areas.clear()
        geo.cities += listOf(mapOf("id" to 1, "name" to "Dubai", "country_code" to "AE"), mapOf("id" to 2, "name" to "Sharjah", "country_code" to "AE"))
        geo.areas += listOf(mapOf("id" to 1, "name" to "Marina", "city" to "Dubai", "country_code" to "AE"), mapOf("id" to 2, "name" to "Deira", "city" to "Dubai", "country_code" to "AE"))
    }

    private fun fromAccount(body: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        openSettingsHub()
        tap(hasText("Account") and !hasSetTextAction())
        waitFor("Country · city")
        tap("Country · city")
        waitFor("Oman")
        body()
    }

    private fun profile(key: String) = synchronized(server.state) { alice.extra[key] }

    @Test
    fun theChooserSetsTheMarketCountry() = fromAccount {
        assertTrue(compose.onAllNodesWithText("France").fetchSemanticsNodes().isEmpty())
        val set = hasText("Set country default") and hasClickAction()
        assertTrue(compose.onAllNodes(set and isEnabled()).fetchSemanticsNodes().isEmpty())
        type(hasSetTextAction() and hasText("Search markets"), "om")
        waitGone("United Arab Emirates")
        tap("Oman")
        tap(set)
        waitGone("Search markets")
        assertEquals("OM", app.container.tokenStore.countryCode)
        waitServer { alice.extra["country_code"] == "OM" }
        waitFor("OM")
    }

    @Test
    fun theLadderGoesOnToCityAndArea() = fromAccount {
        tap("United Arab Emirates")
        tap("City on map →")
        // The ladder opens on the saved path: the country, whose row goes on to its cities.
        waitFor("1/3 Country")
        tap("United Arab Emirates")
        waitFor("Sharjah")
        tap("Dubai")
        waitFor("Deira")
        tap("Marina")
        waitGone("3/3 Area · Dubai")
        val store = app.container.tokenStore
        assertEquals(listOf("AE", "Dubai", "Marina"), listOf(store.countryCode, store.city, store.area))
        waitServer { alice.extra["area"] == "Marina" }
        assertEquals(listOf("AE", "Dubai"), listOf(profile("country_code"), profile("city")))
        waitFor("Marina · Dubai · AE")
    }
}
