package com.qualeno.messenger.market.myshop

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.qualeno.messenger.stubs.addServiceCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Catalogue → My shop): Alice, no seller yet, first asks for a
 * shop without a name (refused), then opens "Alice Crafts"; she sends her KYC note for review, then
 * publishes her two draft items from the catalog list while the seller plan counts them, and saves her
 * profile's country and About text (a save without a name is refused first), keeping her saved work cities
 * and radius, and picks the service she offers among the platform's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class MyShopJobTest : MyShopTestBase() {

    @Test
    fun becomesSellerSubmitsKycAndPublishesItems() {
        inMyShop {
            tap("Become a seller")
            waitFor("The display name field is required.")

            type(field("Shop name"), "Alice Crafts")
            tap("Become a seller")
            waitServer { businessOf(alice) != null }
            waitFor("Shop details")
        }
        val shop = businessOf(alice)!!
        assertEquals("Alice Crafts", shop.fields["display_name"])
        assertEquals("shop_company", shop.fields["profile_type"])

        val lamp = item(shop, "Desk lamp", 25.0, draft = true)
        val shelf = item(shop, "Oak shelf", 40.0, draft = true)
        synchronized(server.state) { shop.fields["kyc_note"] = "Trade licence 12345" }

        inMyShop {
            waitFor("Desk lamp")
            waitFor("Oak shelf")
            tap("Submit for verification")
            waitServer { shop.fields["kyc_status"] == "pending" }
            waitFor("Verification: pending")

            tap(isToggleable(), 0)
            waitServer { lamp.fields["status"] == "published" }
            waitFor("25.0 USD · Published")
            tap(isToggleable(), 1)
            waitServer { shelf.fields["status"] == "published" }

            // The seller plan (free; seller-plans/mine gives no max_listings, shown as 0) counts both.
            openShopDetails()
            waitFor("Active 2 / 0")
        }
        // Cities and radius saved earlier come back in the editor and are sent back unchanged; the platform's
        // services show as chips, the saved one selected.
        synchronized(server.state) {
            server.state.addServiceCategory("home", "Home services")
            server.state.addServiceCategory("home-cleaning", "Home cleaning", parentSlug = "home")
            server.state.addServiceCategory("plumbing", "Plumbing", parentSlug = "home")
            shop.fields["work_areas"] = listOf(mapOf("city" to "Dubai"), mapOf("city" to "Sharjah"))
            shop.fields["service_slugs"] = listOf("plumbing")
            shop.fields["service_radius_km"] = 12.0
        }
        // Each publish reloads the shop, and a reload still running refills the editor's fields; opened again,
        // the one load has filled them once the plan's count (its last part) shows.
        inMyShop {
            openShopDetails()
            waitFor("Active 2 / 0")
            waitFor("Serves: Dubai · Sharjah")
            waitFor("Services: plumbing")
            // The profile editor sends the country it shows and says when the save is done or refused.
            tap("Edit profile")
            // The editor's fields are typed through their semantics, unscrolled: performScrollTo looped forever on
            // this list once on 2 cores, and a click on a field below the fold lands elsewhere.
            compose.waitUntil(10_000) { compose.onAllNodes(field("Country")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(field("Country")).performTextInput("ae")
            waitFor("ae")
            compose.onNode(field("12")).assertExists()
            tap("Plumbing")
            tap("Home cleaning")
            waitFor("Services: home cleaning")
            compose.onNode(field("About")).performTextInput("Handmade lamps")
            waitFor("Handmade lamps")
            compose.onNode(field("Shop name")).performTextClearance()
            tap("Save profile")
            waitFor("The display name field is required.")
            waitFor("Load or save failed", substring = true)
            compose.onNode(field("Shop name")).performTextInput("Alice Crafts")
            compose.waitUntil(10_000) { compose.onAllNodes(field("Alice Crafts")).fetchSemanticsNodes().isNotEmpty() }
            tap("Save profile")
            waitFor("Profile saved")
            waitGone("The display name field is required.")
        }
        synchronized(server.state) {
            assertEquals("AE", shop.fields["country_code"])
            assertEquals("Alice Crafts", shop.fields["display_name"])
            assertEquals("Handmade lamps", shop.fields["description"])
            assertEquals(listOf("Dubai", "Sharjah"), (shop.fields["work_areas"] as List<*>).map { (it as Map<*, *>)["city"] })
            assertEquals(listOf("home-cleaning"), shop.fields["service_slugs"])
            assertEquals(12.0, shop.fields["service_radius_km"])
        }
        assertEquals(listOf(true, true), itemsOf(shop).map { it.fields["is_active"] })
        assertNotNull(lamp.fields["published_at"])
    }
}
