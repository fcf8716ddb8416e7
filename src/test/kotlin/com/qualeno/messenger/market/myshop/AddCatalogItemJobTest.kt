package com.qualeno.messenger.market.myshop

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Catalogue → My shop → Add listing): Alice's shop adds two
 * items; the first Save, without a name, is refused on the form.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class AddCatalogItemJobTest : MyShopTestBase() {

    @Test
    fun addsTwoItems() {
        val shop = shop(alice, "Alice Crafts")
        inMyShop {
            openShopDetails()
            tap("Add listing")
            waitFor("Add catalogue item")
            tap("Save")
            waitFor("Item name is required")

            type(field("Item name"), "Desk lamp")
            type(field("Price"), "25")
            tap("Save")
            // Waiting on the server's item count, not only on the banner, makes sure the first
            // item is stored before the form opens again.
            waitServer { itemsOf(shop).size == 1 }
            waitFor("Saved · published to Harborline Market")

            tap("Add listing")
            waitFor("Add catalogue item")
            type(field("Item name"), "Oak shelf")
            type(field("Price"), "40.5")
            tap("Save")
            waitServer { itemsOf(shop).size == 2 }
            waitFor("Saved · published to Harborline Market")
        }
        val items = itemsOf(shop)
        assertEquals(listOf("Desk lamp", "Oak shelf"), items.map { it.fields["title"] })
        // The typed texts "25" and "40.5" are stored as the numbers 25.0 and 40.5.
        assertEquals(listOf(25.0, 40.5), items.map { it.fields["price"] })
        assertEquals(listOf("published", "published"), items.map { it.fields["status"] })
        assertEquals("AE", shop.fields["country_code"])
    }
}
