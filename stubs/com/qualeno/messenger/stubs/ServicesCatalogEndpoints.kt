/*
 * STAND-IN for the app's backend: the Services hub's catalogue, its booking cart and the place ladder.
 * The service taxonomy is the platform's: categories kept here ([addServiceCategory]: a super category
 * without a parent, its mains under it, their subs under those), each with an optional audience
 * ("company"/"freelancer"; none serves every audience) and a featured flag.
 * GET services/taxonomy (the tree: supers with their mains and subs, and every category flat),
 * services/home (the supers, at most [HOME_SUPERS] unless `expand_supers`, with supers_total and
 * supers_truncated, the featured ones, an empty hint when there are none), services/supers,
 * services/featured, services/catalog (the bookable services: the categories without children),
 * services/categories/{slug}/children (404 for an unknown slug), services/search (`q` in a category's
 * name, and the providers of the market's businesses (Commerce.kt) whose name or services match, in the
 * asked `city`/`country_code`; without `q` the providers of that place).
 * The booking cart, per user: GET services/booking-cart, POST services/booking-cart/items (a published
 * service item of the provider, a future `starts_at`; the deposit is `deposit_percent` (30 unless given)
 * of the item's price), DELETE services/booking-cart/items/{lineId}, POST services/booking-cart/checkout
 * (the deposits together are taken from the wallet, 402 when short, nothing taken; each line becomes a
 * SellerTools booking (SellerToolsEndpoints.kt) with its deposit held; the cart empties).
 * GET social/rooms/hierarchy: the place ladder the Services hub's location step walks (`level` country,
 * city, sub_town/town, area), from the places the providers name (country_code, city, sub_town, area).
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.User
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Locale

class ServicesCatalogArea {
    /** A category of the taxonomy; [parentSlug] null for a super category. */
    class Category(
        val slug: String,
        val name: String,
        val parentSlug: String?,
        val emoji: String?,
        val featured: Boolean,
        val audience: String?,
    )

    /** A line of a user's booking cart. */
    class CartLine(
        val lineId: String,
        val itemUuid: String,
        val startsAt: String,
        val durationMinutes: Int,
        val depositPercent: Int,
        val teamMemberUuid: String?,
        val city: String?,
        val area: String?,
    )

    val categories = mutableListOf<Category>()
    val carts = linkedMapOf<Long, MutableList<CartLine>>()
}

fun StandInState.servicesCatalog(): ServicesCatalogArea =
    areaState.getOrPut("services_catalog") { ServicesCatalogArea() } as ServicesCatalogArea

/** Adds a category of the platform's service taxonomy (a super when [parentSlug] is null). */
fun StandInState.addServiceCategory(
    slug: String,
    name: String,
    parentSlug: String? = null,
    emoji: String? = null,
    featured: Boolean = false,
    audience: String? = null,
): ServicesCatalogArea.Category = synchronized(this) {
    if (parentSlug != null) require(servicesCatalog().categories.any { it.slug == parentSlug }) { "No category $parentSlug" }
    servicesCatalog().categories.removeIf { it.slug == slug }
    ServicesCatalogArea.Category(slug, name, parentSlug, emoji, featured, audience).also { servicesCatalog().categories += it }
}

/** The lines of [user]'s booking cart. */
fun StandInState.serviceCartOf(user: User): List<ServicesCatalogArea.CartLine> =
    servicesCatalog().carts[user.id].orEmpty()

/**
 * Puts the service [item] at [startsAt] in [customer]'s booking cart, as POST
 * services/booking-cart/items does (tests seed carts with it).
 */
fun StandInState.addServiceCartLine(
    customer: User,
    item: Commerce.Item,
    startsAt: String = "2030-01-15T10:00:00Z",
    depositPercent: Int = DEFAULT_DEPOSIT_PERCENT,
): ServicesCatalogArea.CartLine = synchronized(this) {
    ServicesCatalogArea.CartLine(uuid(), item.uuid, startsAt, (item.fields["duration_minutes"] as? Number)?.toInt() ?: 60, depositPercent, null, null, null)
        .also { servicesCatalog().carts.getOrPut(customer.id) { mutableListOf() } += it }
}

private const val HOME_SUPERS = 8
private const val DEFAULT_DEPOSIT_PERCENT = 30

private fun ServicesCatalogArea.visible(audience: String?): List<ServicesCatalogArea.Category> {
    val a = audience?.takeIf { it == "company" || it == "freelancer" }
    return categories.filter { a == null || it.audience == null || it.audience == a }
}

private fun List<ServicesCatalogArea.Category>.childrenOf(slug: String) = filter { it.parentSlug == slug }

private fun List<ServicesCatalogArea.Category>.kindOf(c: ServicesCatalogArea.Category): String = when {
    c.parentSlug == null -> "super"
    any { it.slug == c.parentSlug && it.parentSlug == null } -> "main"
    else -> "sub"
}

/** [c] as ServiceTaxonomyDto reads it; with its mains and subs when [deep]. */
private fun List<ServicesCatalogArea.Category>.categoryJson(c: ServicesCatalogArea.Category, deep: Boolean = false): Map<String, Any?> {
    val children = childrenOf(c.slug)
    val kind = kindOf(c)
    return mapOf(
        "slug" to c.slug,
        "name" to c.name,
        "logo_emoji" to c.emoji,
        "letter" to c.name.take(1).uppercase(),
        "kind" to kind,
        "featured" to c.featured,
        "has_children" to children.isNotEmpty(),
        "children" to children.map { categoryJson(it) },
        "parent_slug" to c.parentSlug,
    ) + if (!deep) emptyMap() else when (kind) {
        "super" -> mapOf("mains" to children.map { categoryJson(it, deep = true) })
        "main" -> mapOf("subs" to children.map { categoryJson(it) })
        else -> emptyMap()
    }
}

private fun StandInState.taxonomyJson(audience: String?): Map<String, Any?> {
    val all = servicesCatalog().visible(audience)
    return mapOf(
        "supers" to all.filter { it.parentSlug == null }.map { all.categoryJson(it, deep = true) },
        "categories" to all.map { all.categoryJson(it) },
    )
}

private val PROVIDER_TYPES = setOf("freelancer", "company", "shop_company")

private fun StandInState.serviceItemsOf(b: Commerce.Business): List<Commerce.Item> =
    commerce().items.filter { it.businessUuid == b.uuid && it.fields["type"] == "service" && it.fields["status"] == "published" }

/** The market's businesses that provide services. */
private fun StandInState.providers(): List<Commerce.Business> = commerce().businesses.filter { b ->
    (b.fields["profile_type"] as? String)?.lowercase() in PROVIDER_TYPES || serviceItemsOf(b).isNotEmpty()
}

private fun Commerce.Business.str(field: String): String? = (fields[field] as? String)?.takeIf { it.isNotBlank() }

/** A provider's place level matches the asked one when it names it alike or leaves it out. */
private fun Commerce.Business.inPlace(field: String, asked: String?): Boolean =
    asked.isNullOrBlank() || str(field)?.equals(asked.trim(), ignoreCase = true) ?: true

/** [b] as ServiceNearbyVenueDto reads it. */
private fun venueJson(b: Commerce.Business): Map<String, Any?> = mapOf(
    "uuid" to b.uuid,
    "display_name" to b.fields["display_name"],
    "city" to b.fields["city"],
    "area" to b.fields["area"],
    "sub_town" to b.fields["sub_town"],
    "country_code" to b.fields["country_code"],
    "kind" to b.fields["profile_type"],
    "latitude" to b.fields["latitude"],
    "longitude" to b.fields["longitude"],
    "logo_url" to b.fields["logo_url"],
    "rating_avg" to b.fields["rating_avg"],
)

private fun Commerce.Item.price(): Double = ((fields["sale_price"] ?: fields["price"]) as? Number)?.toDouble() ?: 0.0

private fun round2(v: Double): Double = Math.round(v * 100) / 100.0

private fun StandInState.cartLineJson(line: ServicesCatalogArea.CartLine): Map<String, Any?> {
    val item = commerce().item(line.itemUuid)
    val business = commerce().business(item.businessUuid)
    return mapOf(
        "line_id" to line.lineId,
        "service_title" to item.fields["title"],
        "business_name" to business.fields["display_name"],
        "starts_at" to line.startsAt,
        "deposit_percent" to line.depositPercent,
        "deposit_amount" to round2(item.price() * line.depositPercent / 100.0),
        "currency" to (item.fields["currency"] ?: WALLET_CURRENCY),
    )
}

private fun StandInState.cartJson(user: User, message: String? = null): Map<String, Any?> {
    val lines = serviceCartOf(user)
    val items = lines.map { commerce().item(it.itemUuid) }
    return mapOf(
        "items" to lines.map { cartLineJson(it) },
        "deposit_total" to round2(lines.zip(items).sumOf { (l, i) -> i.price() * l.depositPercent / 100.0 }),
        "subtotal" to round2(items.sumOf { it.price() }),
        "currency" to (items.firstOrNull()?.fields?.get("currency") ?: WALLET_CURRENCY),
        "message" to message,
    )
}

private fun placeLabel(level: String, value: String): String =
    if (level == "country") Locale("", value.uppercase()).displayCountry.ifBlank { value } else value

fun StandInServer.servicesCatalogEndpoints() {
    route("GET", "services/taxonomy") { call ->
        call.user()
        call.state.taxonomyJson(call.query("audience"))
    }

    route("GET", "services/home") { call ->
        call.user()
        val all = call.state.servicesCatalog().visible(call.query("audience"))
        val supers = all.filter { it.parentSlug == null }
        val expand = call.query("expand_supers") == "true" || call.query("expand_supers") == "1"
        val shown = if (expand) supers else supers.take(HOME_SUPERS)
        mapOf(
            "supers" to shown.map { all.categoryJson(it, deep = true) },
            "featured" to all.filter { it.featured }.map { all.categoryJson(it) },
            "supers_total" to supers.size,
            "supers_truncated" to (shown.size < supers.size),
            "empty" to supers.isEmpty(),
            "empty_hint" to if (supers.isEmpty()) "No service categories for this audience yet." else null,
        )
    }

    route("GET", "services/supers") { call ->
        call.user()
        val all = call.state.servicesCatalog().visible(call.query("audience"))
        mapOf("supers" to all.filter { it.parentSlug == null }.map { all.categoryJson(it, deep = true) })
    }

    route("GET", "services/featured") { call ->
        call.user()
        val all = call.state.servicesCatalog().visible(null)
        mapOf("featured" to all.filter { it.featured }.map { all.categoryJson(it) })
    }

    route("GET", "services/catalog") { call ->
        call.user()
        val all = call.state.servicesCatalog().visible(null)
        mapOf(
            "services" to all.filter { it.parentSlug != null && all.childrenOf(it.slug).isEmpty() }.map { all.categoryJson(it) },
            "featured" to all.filter { it.featured }.map { all.categoryJson(it) },
        )
    }

    route("GET", "services/categories/{slug}/children") { call ->
        call.user()
        val all = call.state.servicesCatalog().categories
        val parent = all.firstOrNull { it.slug == call.groups[0] } ?: throw HttpError(404, "Category not found.")
        val children = all.childrenOf(parent.slug)
        mapOf(
            "children" to children.map { all.categoryJson(it, deep = true) },
            "empty_hint" to if (children.isEmpty()) "${parent.name} has no sub-categories." else null,
        )
    }

    route("GET", "services/search") { call ->
        call.user()
        val st = call.state
        val q = call.query("q")?.trim().orEmpty()
        val all = st.servicesCatalog().visible(call.query("audience") ?: call.query("mode"))
        val categories = if (q.isBlank()) emptyList() else all.filter { it.name.contains(q, ignoreCase = true) }
        val slugs = categories.map { it.slug }.toSet()
        val venues = st.providers().filter { b ->
            b.inPlace("country_code", call.query("country_code")) && b.inPlace("city", call.query("city")) &&
                (
                    q.isBlank() || b.str("display_name")?.contains(q, ignoreCase = true) == true ||
                        st.serviceItemsOf(b).any { it.fields["service_slug"] in slugs || (it.fields["title"] as? String)?.contains(q, ignoreCase = true) == true }
                    )
        }
        mapOf(
            "categories" to categories.map { all.categoryJson(it) },
            "venues" to venues.map { venueJson(it) },
            "empty" to (categories.isEmpty() && venues.isEmpty()),
            "empty_hint" to if (categories.isEmpty() && venues.isEmpty()) "No services or venues match \"$q\"." else null,
        )
    }

    route("GET", "services/booking-cart") { call ->
        val me = call.user()
        call.state.cartJson(me)
    }

    route("POST", "services/booking-cart/items") { call ->
        val me = call.user()
        val st = call.state
        val business = st.commerce().business(call.str("business_uuid") ?: throw HttpError(422, "The business uuid field is required."))
        val services = st.serviceItemsOf(business)
        val item = call.str("catalog_uuid")?.let { u -> services.firstOrNull { it.uuid == u } }
            ?: call.str("service_slug")?.let { s -> services.firstOrNull { it.fields["service_slug"] == s } }
            ?: throw HttpError(422, "Pick one of this provider's services.")
        val start = call.str("starts_at")?.let { runCatching { ZonedDateTime.parse(it) }.getOrNull() }
            ?: throw HttpError(422, "The starts at field must be a date and time.")
        if (!start.isAfter(ZonedDateTime.now(ZoneOffset.UTC))) throw HttpError(422, "That time has passed.")
        val percent = (call.body.get("deposit_percent")?.takeUnless { it.isJsonNull }?.asInt ?: DEFAULT_DEPOSIT_PERCENT).coerceIn(1, 100)
        val minutes = call.body.get("duration_minutes")?.takeUnless { it.isJsonNull }?.asInt
            ?: (item.fields["duration_minutes"] as? Number)?.toInt() ?: 60
        val line = ServicesCatalogArea.CartLine(
            st.uuid(), item.uuid, start.toInstant().toString(), minutes, percent,
            call.str("team_member_uuid")?.takeIf { it.isNotBlank() }, call.str("city"), call.str("area"),
        )
        synchronized(st) {
            val cart = st.servicesCatalog().carts.getOrPut(me.id) { mutableListOf() }
            if (cart.any { it.itemUuid == item.uuid && it.startsAt == line.startsAt }) throw HttpError(422, "That service at that time is already in your cart.")
            cart += line
        }
        st.cartJson(me, "Added ${item.fields["title"]} to your booking cart.")
    }

    route("DELETE", "services/booking-cart/items/{lineId}") { call ->
        val me = call.user()
        val st = call.state
        val removed = synchronized(st) { st.servicesCatalog().carts[me.id]?.removeIf { it.lineId == call.groups[0] } == true }
        if (!removed) throw HttpError(404, "Cart line not found.")
        st.cartJson(me, "Removed from your booking cart.")
    }

    route("POST", "services/booking-cart/checkout") { call ->
        val me = call.user()
        val st = call.state
        synchronized(st) {
            val lines = st.serviceCartOf(me)
            if (lines.isEmpty()) throw HttpError(422, "Your booking cart is empty.")
            val priced = lines.map { it to st.commerce().item(it.itemUuid) }
            val deposits = priced.map { (l, i) -> round2(i.price() * l.depositPercent / 100.0) }
            st.payFromWallet(me, round2(deposits.sum()))
            val bookings = priced.zip(deposits).map { (pair, deposit) ->
                val (line, item) = pair
                val business = st.commerce().business(item.businessUuid)
                val start = ZonedDateTime.parse(line.startsAt)
                st.addServiceBooking(me, item, line.startsAt, paid = false).also { b ->
                    b.fields += mapOf(
                        "duration_minutes" to line.durationMinutes,
                        "ends_at" to start.plusMinutes(line.durationMinutes.toLong()).toInstant().toString(),
                        "team_member_uuid" to line.teamMemberUuid,
                        "city" to (line.city ?: business.fields["city"]),
                        "area" to (line.area ?: business.fields["area"]),
                        "deposit_percent" to line.depositPercent,
                        "deposit_amount" to deposit,
                        "balance_due" to round2(item.price() - deposit),
                        "payment_status" to "deposit_held",
                    )
                }
            }
            st.servicesCatalog().carts.remove(me.id)
            mapOf(
                "cart" to st.cartJson(me),
                "bookings" to bookings.map { b ->
                    val item = st.commerce().item(b.itemUuid)
                    b.fields + mapOf(
                        "uuid" to b.uuid,
                        "title" to item.fields["title"],
                        "service_title" to item.fields["title"],
                        "status_label" to "Requested",
                        "next_statuses" to listOf("confirmed", "cancelled"),
                    )
                },
                "message" to "${bookings.size} booking(s) made. Deposits paid from your wallet.",
            )
        }
    }

    route("GET", "social/rooms/hierarchy") { call ->
        call.user()
        val level = call.query("level") ?: throw HttpError(422, "The level field is required.")
        val field = when (level) {
            "country" -> "country_code"
            "city" -> "city"
            "town" -> "town"
            "sub_town", "sub_city" -> "sub_town"
            "area" -> "area"
            else -> throw HttpError(422, "Unknown level $level.")
        }
        val q = call.query("q")?.trim().orEmpty()
        val places = call.state.providers().filter { b ->
            (level == "country" || b.inPlace("country_code", call.query("country_code"))) &&
                (level in setOf("country", "city") || b.inPlace("city", call.query("city"))) &&
                (level != "area" || b.inPlace("sub_town", call.query("sub_town")))
        }
        val values = places.mapNotNull { it.str(field) }
            .groupingBy { if (level == "country") it.uppercase() else it }
            .eachCount()
        mapOf(
            "options" to values.entries
                .map { (v, n) -> mapOf("value" to v, "label" to placeLabel(level, v), "count" to n) }
                .filter { q.isBlank() || (it["label"] as String).contains(q, ignoreCase = true) }
                .sortedBy { it["label"] as String },
        )
    }
}
