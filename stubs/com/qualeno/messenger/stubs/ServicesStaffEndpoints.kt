/*
 * STAND-IN for the app's backend: the Services hub's staff directory.
 * GET services/staff: the service providers among the market's businesses (Commerce.kt) — a business
 * whose "profile_type" is freelancer, company or shop_company, or that has a published "service"
 * item — filtered as the app asks: `service_slug` (the business's "service_slugs" or a service item's
 * "service_slug"), `mode` (company: company or shop_company; freelancer: freelancer; all), the place
 * (`country_code`, `city`, `town`, `sub_town`, `area`: a business that names that level must match it,
 * one that leaves it out serves the whole place), `q` (in the name), `open_now` (its "open_status"
 * says is_open), `min_rating` ("rating_avg"), `verified_only`, `offers_deals`, `amenity`, `has_team`,
 * `instant_book`, `service_audience`, and with `lat`/`lng` the distance (`radius_km` keeps the nearer
 * ones); `sort` rating, name or nearest (else the order they joined); `per_page`. Each entry is the
 * business as BusinessDto reads it, with "distance_km" and the caller's "is_favorited".
 * services/favorites: GET (the caller's favourite providers), POST (`staff_uuid` or `business_uuid`),
 * DELETE services/favorites/{uuid}; kept here per user, by provider uuid.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

class ServicesStaffArea {
    /** Favourite providers (business uuids) per user id. */
    val favorites = linkedMapOf<Long, MutableSet<String>>()
}

fun StandInState.servicesStaff(): ServicesStaffArea =
    areaState.getOrPut("services_staff") { ServicesStaffArea() } as ServicesStaffArea

/** Whether [userId] keeps [businessUuid] among their favourite providers (for profile answers too). */
fun StandInState.isServiceFavorite(userId: Long, businessUuid: String): Boolean =
    servicesStaff().favorites[userId]?.contains(businessUuid) == true

private val PROVIDER_TYPES = setOf("freelancer", "company", "shop_company")

/** A business of the directory: a freelancer or company profile, or one offering a published service. */
private fun StandInState.isProvider(b: Commerce.Business): Boolean =
    (b.fields["profile_type"] as? String)?.lowercase() in PROVIDER_TYPES ||
        commerce().items.any { it.businessUuid == b.uuid && it.fields["type"] == "service" && it.fields["status"] == "published" }

private fun StandInState.offersService(b: Commerce.Business, slug: String): Boolean =
    (b.fields["service_slugs"] as? List<*>)?.contains(slug) == true ||
        commerce().items.any { it.businessUuid == b.uuid && it.fields["type"] == "service" && it.fields["service_slug"] == slug }

/** A place level that the business names must match the asked one; an unnamed level serves all. */
private fun placeMatches(b: Commerce.Business, field: String, asked: String?): Boolean {
    if (asked.isNullOrBlank()) return true
    val own = (b.fields[field] as? String)?.takeIf { it.isNotBlank() } ?: return true
    return own.equals(asked.trim(), ignoreCase = true)
}

private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
    return 2 * 6371.0 * Math.asin(Math.sqrt(a))
}

private fun Any?.num(): Double? = (this as? Number)?.toDouble()

fun StandInServer.servicesStaffEndpoints() {
    route("GET", "services/staff") { call ->
        val me = call.user()
        val st = call.state
        fun flag(name: String) = call.query(name)?.toBooleanStrictOrNull() == true
        val slug = call.query("service_slug")?.takeIf { it.isNotBlank() }
        val mode = call.query("mode")?.lowercase()
        val q = call.query("q")?.trim()?.takeIf { it.isNotEmpty() }
        val minRating = call.query("min_rating")?.toDoubleOrNull()
        val amenity = call.query("amenity")?.takeIf { it.isNotBlank() }
        val audience = call.query("service_audience")?.takeIf { it.isNotBlank() }
        val lat = call.query("lat")?.toDoubleOrNull()
        val lng = call.query("lng")?.toDoubleOrNull()
        val radius = call.query("radius_km")?.toDoubleOrNull()
        val perPage = call.query("per_page")?.toIntOrNull()?.coerceIn(1, 100) ?: 24

        val found = st.commerce().businesses.filter { b ->
            val type = (b.fields["profile_type"] as? String)?.lowercase()
            st.isProvider(b) &&
                (slug == null || st.offersService(b, slug)) &&
                when (mode) {
                    "company" -> type == "company" || type == "shop_company"
                    "freelancer" -> type == "freelancer"
                    else -> true
                } &&
                placeMatches(b, "country_code", call.query("country_code")) &&
                placeMatches(b, "city", call.query("city")) &&
                placeMatches(b, "town", call.query("town")) &&
                placeMatches(b, "sub_town", call.query("sub_town")) &&
                placeMatches(b, "area", call.query("area")) &&
                (q == null || (b.fields["display_name"] as? String).orEmpty().contains(q, ignoreCase = true)) &&
                (!flag("open_now") || (b.fields["open_status"] as? Map<*, *>)?.get("is_open") == true) &&
                (minRating == null || (b.fields["rating_avg"].num() ?: 0.0) >= minRating) &&
                (!flag("verified_only") || b.fields["is_verified"] == true) &&
                (!flag("offers_deals") || b.fields["offers_deals"] == true) &&
                (amenity == null || (b.fields["amenities"] as? List<*>)?.contains(amenity) == true) &&
                (!flag("has_team") || (b.fields["team"] as? List<*>)?.isNotEmpty() == true || (b.fields["team_count"].num() ?: 0.0) > 0) &&
                (!flag("instant_book") || b.fields["instant_book"] == true) &&
                (audience == null || b.fields["service_audience"] == audience)
        }.map { b ->
            val bLat = b.fields["latitude"].num()
            val bLng = b.fields["longitude"].num()
            val km = if (lat != null && lng != null && bLat != null && bLng != null) distanceKm(lat, lng, bLat, bLng) else null
            b to km
        }.filter { (_, km) -> radius == null || lat == null || lng == null || (km != null && km <= radius) }

        val sorted = when (call.query("sort")) {
            "rating" -> found.sortedByDescending { it.first.fields["rating_avg"].num() ?: 0.0 }
            "name" -> found.sortedBy { (it.first.fields["display_name"] as? String).orEmpty().lowercase() }
            "nearest" -> found.sortedBy { it.second ?: Double.MAX_VALUE }
            else -> found
        }
        val page = sorted.take(perPage)
        val fav = st.servicesStaff().favorites[me.id].orEmpty()
        mapOf(
            "staff" to page.map { (b, km) ->
                st.businessJson(b) + mapOf("distance_km" to km, "is_favorited" to (b.uuid in fav))
            },
            "meta" to mapOf(
                "current_page" to 1, "per_page" to perPage, "total" to sorted.size, "has_more" to (sorted.size > perPage),
                "map_honesty" to "Pins are the places providers give; approximate pins are marked.",
            ),
            "empty_hint" to null,
        )
    }

    route("GET", "services/favorites") { call ->
        val me = call.user()
        val st = call.state
        val mine = st.servicesStaff().favorites[me.id].orEmpty()
        val list = st.commerce().businesses.filter { it.uuid in mine }
        mapOf(
            "favorites" to list.map { st.businessJson(it) + mapOf("is_favorited" to true) },
            "message" to if (list.isEmpty()) "No favourite providers yet." else null,
        )
    }

    route("POST", "services/favorites") { call ->
        val me = call.user()
        val st = call.state
        val uuid = call.str("staff_uuid") ?: call.str("business_uuid") ?: throw HttpError(422, "Choose a provider to save.")
        val b = st.commerce().businesses.firstOrNull { it.uuid == uuid } ?: throw HttpError(404, "Provider not found.")
        st.servicesStaff().favorites.getOrPut(me.id) { linkedSetOf() } += b.uuid
        mapOf("favorite" to true, "message" to "Saved to favourites.")
    }

    route("DELETE", "services/favorites/{uuid}") { call ->
        val me = call.user()
        val st = call.state
        val removed = st.servicesStaff().favorites[me.id]?.remove(call.groups[0]) == true
        if (!removed) throw HttpError(404, "Not among your favourites.")
        mapOf("favorite" to false, "message" to "Removed from favourites.")
    }
}
