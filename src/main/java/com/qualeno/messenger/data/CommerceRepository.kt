/*
 * Gives the app one entry point for its commerce and services requests: categories, marketplace
 * listings, the seller's business and catalogue, addresses, wallet, orders, carts, referrals,
 * seller plans, RFQs and service bookings. Most methods pass their arguments straight to
 * MessengerApi, first trimming free text, upper-casing country codes and turning blank variant
 * keys or invite codes into null. Upload methods wrap a File in an OkHttp multipart part, with a
 * MIME type chosen from the file extension or fixed per endpoint. A few methods reshape the
 * response: the category tree can be rebuilt from the flat list, and the services and seller lists
 * are swapped for their resolved forms. The class keeps no state of its own besides the api it was
 * built with.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.ApplyReferralBody
import com.qualeno.messenger.data.api.ApplyReferralResponse
import com.qualeno.messenger.data.api.BecomeSellerBody
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.BusinessHoursDto
import com.qualeno.messenger.data.api.BusinessWrap
import com.qualeno.messenger.data.api.CartCheckoutBody
import com.qualeno.messenger.data.api.CartItemBody
import com.qualeno.messenger.data.api.CartQuantityBody
import com.qualeno.messenger.data.api.CartResponse
import com.qualeno.messenger.data.api.CategoryDto
import com.qualeno.messenger.data.api.CategoryTreeDto
import com.qualeno.messenger.data.api.CreateAffiliateBody
import com.qualeno.messenger.data.api.CreateCatalogBody
import com.qualeno.messenger.data.api.CreateCategoryBody
import com.qualeno.messenger.data.api.CreateCategoryResponse
import com.qualeno.messenger.data.api.CreateRfqBlockBody
import com.qualeno.messenger.data.api.CreateRfqBody
import com.qualeno.messenger.data.api.CreateServiceBookingBody
import com.qualeno.messenger.data.api.MarketplaceSellersResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.OrderDisputeBody
import com.qualeno.messenger.data.api.OrderDto
import com.qualeno.messenger.data.api.OrderShipBody
import com.qualeno.messenger.data.api.PlaceOrderBody
import com.qualeno.messenger.data.api.RfqDocumentUploadResponse
import com.qualeno.messenger.data.api.ServiceBookingCartAddBody
import com.qualeno.messenger.data.api.ServiceBookingCartCheckoutBody
import com.qualeno.messenger.data.api.ServiceGalleryUpdateBody
import com.qualeno.messenger.data.api.ServiceGalleryUploadResponse
import com.qualeno.messenger.data.api.ServiceVenueFavoriteBody
import com.qualeno.messenger.data.api.ServicesCatalogResponse
import com.qualeno.messenger.data.api.ServicesCategoryChildrenResponse
import com.qualeno.messenger.data.api.ServicesHomeResponse
import com.qualeno.messenger.data.api.ServicesPackageBookBody
import com.qualeno.messenger.data.api.ServicesSupersResponse
import com.qualeno.messenger.data.api.ServicesWaitlistJoinBody
import com.qualeno.messenger.data.api.ShippingAddressBody
import com.qualeno.messenger.data.api.SmartCatalogResponse
import com.qualeno.messenger.data.api.SubmitRfqQuoteBody
import com.qualeno.messenger.data.api.SubscribeSellerPlanBody
import com.qualeno.messenger.data.api.TopUpBody
import com.qualeno.messenger.data.api.UniversalCheckoutBody
import com.qualeno.messenger.data.api.UpdateBusinessBody
import com.qualeno.messenger.data.api.UpdateCatalogBody
import com.qualeno.messenger.data.api.WalletTopUpConfirmBody
import com.qualeno.messenger.data.api.WorkAreaDto
import com.qualeno.messenger.data.api.bagList
import com.qualeno.messenger.data.api.resolvedChildren
import com.qualeno.messenger.data.api.resolvedSellers
import com.qualeno.messenger.data.api.resolvedSupers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The only field is the api; every method is a suspend call, so callers need a coroutine, and
 * failures from the api reach the caller except in resolveStaffDestination, which wraps them in a
 * Result.
 */
class CommerceRepository(private val api: MessengerApi) {

    /**
     * Returns the raw categories response; categoryTree makes the same call and reshapes the
     * result.
     */
    suspend fun categories() = api.categories()

    /**
     * Prefers the tree the server sends. The flat list is used only when bagList over res.tree
     * yields nothing.
     */
    suspend fun categoryTree(): List<CategoryTreeDto> {
        // One request feeds both paths, so the fallback needs no second round trip.
        val res = api.categories()
        val fromApi = bagList(res.tree)
        if (fromApi.isNotEmpty()) return fromApi
        return buildCategoryTreeFromFlat(res.categories)
    }

    /**
     * Builds a tree only one level deep. Roots are the items with a null parentId, and each root
     * gets its direct children. For example, A(id 1, no parent), B(id 2, parent 1) and C(id 3,
     * parent 2) give one root, A, with children [B]. C appears nowhere because it is a grandchild.
     * An empty input gives an empty list.
     */
    private fun buildCategoryTreeFromFlat(flat: List<CategoryDto>): List<CategoryTreeDto> {
        if (flat.isEmpty()) return emptyList()
        val parentIds = flat.filter { it.parentId == null }
        // When no item has a null parentId, every item becomes a root. An item can then appear
        // both as a root and as another root's child.
        val roots = parentIds.ifEmpty { flat }
        return roots.map { parent ->
            CategoryTreeDto(
                id = parent.id,
                uuid = parent.uuid,
                slug = parent.slug,
                name = parent.name,
                parentId = parent.parentId,
                hub = parent.hub,
                children = flat.filter { it.parentId != null && it.parentId == parent.id },
            )
        }
    }

    /**
     * Both package fields are optional, and nulls go into the body unchanged. The uuid identifies
     * the staff record being booked.
     */
    suspend fun bookServicesStaffPackage(
        uuid: String,
        packageSlug: String? = null,
        sessionCount: Int? = null,
    ) = api.bookServicesStaffPackage(
        uuid,
        ServicesPackageBookBody(packageSlug = packageSlug, sessionCount = sessionCount),
    )

    /**
     * Only the name is trimmed. A whitespace-only name becomes an empty string, not null.
     */
    suspend fun createCategory(name: String, parentId: Long? = null): CreateCategoryResponse =
        api.createCategory(CreateCategoryBody(name = name.trim(), parentId = parentId))

    /**
     * Defaults are sort "popular" and 24 per page. A null sort must be passed explicitly to drop
     * the default order. Only the country code is normalized, so " ke " becomes "KE" and "  "
     * becomes null. Other filters pass as given.
     */
    suspend fun marketplace(
        q: String? = null,
        type: String? = null,
        sellerMode: String? = null,
        city: String? = null,
        countryCode: String? = null,
        categoryId: Long? = null,
        sort: String? = "popular",
        page: Int? = null,
        perPage: Int = 24,
        minPrice: Double? = null,
        maxPrice: Double? = null,
        inStock: Boolean? = null,
    ) = api.marketplace(
        categoryId = categoryId,
        type = type,
        sellerMode = sellerMode,
        q = q,
        city = city,
        countryCode = countryCode.normalizeCountryCode(),
        sort = sort,
        page = page,
        perPage = perPage,
        minPrice = minPrice,
        maxPrice = maxPrice,
        inStock = inStock,
    )

    /**
     * The country code is trimmed and upper-cased here but not nulled when blank. Unlike the
     * normalizeCountryCode filters, "  " arrives as an empty string.
     */
    suspend fun becomeSeller(
        role: String,
        displayName: String,
        description: String? = null,
        categoryId: Long? = null,
        city: String? = null,
        countryCode: String? = null,
    ) = api.becomeSeller(
        BecomeSellerBody(
            role = role,
            displayName = displayName.trim(),
            description = description?.trim(),
            categoryId = categoryId,
            city = city?.trim(),
            countryCode = countryCode?.trim()?.uppercase(),
        ),
    )

    /**
     * Returns only the business field, which can be null. Use myBusinessWrap when the rest of the
     * response matters.
     */
    suspend fun myBusiness(): BusinessDto? = api.myBusiness().business

    /**
     * Same request as myBusiness, but keeps the whole wrapper.
     */
    suspend fun myBusinessWrap(): BusinessWrap = api.myBusiness()

    /**
     * Every field defaults to null, so a caller sets only what it changes. Text fields are
     * trimmed, and a blank value becomes "" rather than null. Hours, work areas, slugs,
     * coordinates and flags pass through untouched. Clearing the pin uses the separate clearMapPin
     * flag, not null coordinates. The result is the business field of the response.
     */
    suspend fun updateBusiness(
        displayName: String? = null,
        description: String? = null,
        customerInstructions: String? = null,
        categoryId: Long? = null,
        city: String? = null,
        town: String? = null,
        subTown: String? = null,
        area: String? = null,
        countryCode: String? = null,
        addressLine: String? = null,
        website: String? = null,
        businessHours: BusinessHoursDto? = null,
        workAreas: List<WorkAreaDto>? = null,
        serviceRadiusKm: Double? = null,
        serviceSlugs: List<String>? = null,
        kycNote: String? = null,
        kycStatus: String? = null,
        submitKyc: Boolean? = null,
        isActive: Boolean? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        clearMapPin: Boolean? = null,
    ): BusinessDto? = api.updateBusiness(
        UpdateBusinessBody(
            displayName = displayName?.trim(),
            description = description?.trim(),
            customerInstructions = customerInstructions?.trim(),
            categoryId = categoryId,
            city = city?.trim(),
            town = town?.trim(),
            subTown = subTown?.trim(),
            area = area?.trim(),
            countryCode = countryCode?.trim()?.uppercase(),
            addressLine = addressLine?.trim(),
            website = website?.trim(),
            businessHours = businessHours,
            workAreas = workAreas,
            serviceRadiusKm = serviceRadiusKm,
            serviceSlugs = serviceSlugs,
            kycNote = kycNote?.trim(),
            kycStatus = kycStatus,
            submitKyc = submitKyc,
            isActive = isActive,
            latitude = latitude,
            longitude = longitude,
            clearMapPin = clearMapPin,
        ),
    ).business

    /**
     * Returns just the catalogs list. myCatalogsResponse keeps the full response of the same call.
     */
    suspend fun myCatalogs() = api.myCatalogs().catalogs

    suspend fun myCatalogsResponse() = api.myCatalogs()

    /**
     * Title, description and instructions are trimmed. Prices and images pass as given. isActive
     * defaults to false, so a new item is created inactive unless the caller asks otherwise.
     */
    suspend fun createCatalog(
        type: String,
        title: String,
        price: Double,
        description: String? = null,
        customerInstructions: String? = null,
        salePrice: Double? = null,
        categoryId: Long? = null,
        images: List<String>? = null,
        isActive: Boolean = false,
        isSensitive: Boolean = false,
    ) = api.createCatalog(
        CreateCatalogBody(
            type = type,
            title = title.trim(),
            price = price,
            description = description?.trim(),
            customerInstructions = customerInstructions?.trim(),
            salePrice = salePrice,
            categoryId = categoryId,
            images = images,
            isActive = isActive,
            isSensitive = isSensitive,
        ),
    )

    /**
     * Every editable field is optional. The body is built with null for anything not passed, and
     * the method returns the catalog field of the response.
     */
    suspend fun updateCatalog(
        uuid: String,
        isActive: Boolean? = null,
        isSensitive: Boolean? = null,
        title: String? = null,
        price: Double? = null,
        salePrice: Double? = null,
        description: String? = null,
        customerInstructions: String? = null,
        categoryId: Long? = null,
        images: List<String>? = null,
    ) = api.updateCatalog(
        uuid,
        UpdateCatalogBody(
            title = title?.trim(),
            price = price,
            salePrice = salePrice,
            description = description?.trim(),
            customerInstructions = customerInstructions?.trim(),
            categoryId = categoryId,
            images = images,
            isActive = isActive,
            isSensitive = isSensitive,
        ),
    ).catalog

    /**
     * Returns the raw delete response.
     */
    suspend fun deleteCatalog(uuid: String) = api.deleteCatalog(uuid)

    suspend fun uploadCatalogImage(file: File): String {
        val part = MultipartBody.Part.createFormData(
            "image",
            file.name,
            file.asRequestBody("image/*".toMediaTypeOrNull()),
        )
        // A response without a path throws IllegalStateException with "Upload failed", so callers
        // get a non-null path or an exception.
        return api.uploadCatalogImage(part).path ?: error("Upload failed")
    }

    /**
     * The extension check is case-insensitive: "PNG" maps to image/png. Any other extension,
     * including none, is sent as image/jpeg.
     */
    suspend fun uploadServiceGalleryPhoto(file: File): ServiceGalleryUploadResponse {
        val mime = when (file.extension.lowercase()) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            "gif" -> "image/gif"
            else -> "image/jpeg"
        }
        return api.uploadServiceGalleryPhoto(
            MultipartBody.Part.createFormData(
                "image",
                file.name,
                file.asRequestBody(mime.toMediaTypeOrNull()),
            ),
        )
    }

    /**
     * Same scheme as photos, with form field "video". Unlisted extensions fall back to video/mp4.
     */
    suspend fun uploadServiceGalleryVideo(file: File): ServiceGalleryUploadResponse {
        val mime = when (file.extension.lowercase()) {
            "webm" -> "video/webm"
            "mov" -> "video/quicktime"
            "3gp" -> "video/3gpp"
            "mkv" -> "video/x-matroska"
            else -> "video/mp4"
        }
        return api.uploadServiceGalleryVideo(
            MultipartBody.Part.createFormData(
                "video",
                file.name,
                file.asRequestBody(mime.toMediaTypeOrNull()),
            ),
        )
    }

    /**
     * Keeps at most the first 12 entries in their given order; shorter lists go unchanged.
     */
    suspend fun updateServiceGallery(gallery: List<String>) =
        api.updateServiceGallery(ServiceGalleryUpdateBody(gallery.take(12)))

    /** A picked photo or video (by its type) uploaded into the seller's service gallery. */
    suspend fun uploadServiceVenueGalleryMedia(context: android.content.Context, uri: android.net.Uri): ServiceGalleryUploadResponse {
        // The choice rests on the content resolver's MIME type. A null or non-video type takes the
        // photo path.
        val video = context.contentResolver.getType(uri)?.startsWith("video/") == true
        // The picked content is copied into the cache first because the upload helpers need a
        // File. A failed copy throws "Could not read file".
        val file = UriFileHelper.copyToCache(context, uri, if (video) "venue_video" else "venue_photo")
            ?: error("Could not read file")
        // The MIME type actually sent comes from the cached file's extension, so it depends on the
        // name copyToCache gives the copy.
        return if (video) uploadServiceGalleryVideo(file) else uploadServiceGalleryPhoto(file)
    }

    /**
     * Sends the file as form field "document" and optionally a text note. PDF and common image
     * types get their own MIME type; anything else goes as application/octet-stream.
     */
    suspend fun uploadKycDoc(file: File, kycNote: String? = null): BusinessWrap {
        val mime = when (file.extension.lowercase()) {
            "pdf" -> "application/pdf"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "jpg", "jpeg" -> "image/jpeg"
            else -> "application/octet-stream"
        }
        val part = MultipartBody.Part.createFormData(
            "document",
            file.name,
            file.asRequestBody(mime.toMediaTypeOrNull()),
        )
        // A null or whitespace-only note becomes null, so no note part is sent rather than an
        // empty one.
        val note = kycNote?.trim()?.takeIf { !it.isNullOrEmpty() }?.toRequestBody("text/plain".toMediaTypeOrNull())
        // Returns the whole business wrapper from the upload response.
        return api.uploadKycDoc(part, note)
    }

    /**
     * Returns the raw address list response.
     */
    suspend fun addresses() = api.addresses()

    /**
     * Two pairs of aliases are accepted. name wins over fullName, and countryCode wins over
     * country. For example, countryCode null with country " ke " sends "KE". line1 is required and
     * trimmed. makeDefault defaults to true, so a new address is marked default unless the caller
     * opts out.
     */
    suspend fun createAddress(
        line1: String,
        name: String? = null,
        phone: String? = null,
        line2: String? = null,
        city: String? = null,
        area: String? = null,
        countryCode: String? = null,
        notes: String? = null,
        makeDefault: Boolean = true,
        fullName: String? = null,
        country: String? = null,
    ) = api.createAddress(
        ShippingAddressBody(
            name = (name ?: fullName)?.trim(),
            phone = phone?.trim(),
            line1 = line1.trim(),
            line2 = line2?.trim(),
            city = city?.trim(),
            area = area?.trim(),
            countryCode = (countryCode ?: country)?.trim()?.uppercase(),
            notes = notes?.trim(),
            makeDefault = makeDefault,
        ),
    )

    /**
     * The id is passed as a string path value.
     */
    suspend fun deleteAddress(id: String) = api.deleteAddress(id)

    /**
     * The trimmed text is always sent as a plain-text part. The image part is added only when a
     * file is given, and null is passed otherwise.
     */
    suspend fun smartParse(text: String, imageFile: File? = null): SmartCatalogResponse {
        val textBody: RequestBody = text.trim().toRequestBody("text/plain".toMediaTypeOrNull())
        val imagePart = imageFile?.let { file ->
            MultipartBody.Part.createFormData(
                "image",
                file.name,
                file.asRequestBody("image/*".toMediaTypeOrNull()),
            )
        }
        return api.smartParseCatalog(text = textBody, image = imagePart)
    }

    /**
     * Unwraps only the item field of the response.
     */
    suspend fun marketplaceItem(uuid: String) = api.marketplaceItem(uuid).item

    suspend fun storefront(uuid: String) = api.storefront(uuid)

    /**
     * Looks up the storefront by slug instead of uuid; both return the raw response.
     */
    suspend fun storefrontBySlug(slug: String) = api.storefrontBySlug(slug)

    /**
     * Returns only the wallet field.
     */
    suspend fun wallet() = api.wallet().wallet

    /**
     * Returns the wallet from the top-up response, so callers see the new state without calling
     * wallet again.
     */
    suspend fun topUp(amount: Double) = api.topUp(TopUpBody(amount)).wallet

    /**
     * Unlike topUp, this returns the whole checkout response.
     */
    suspend fun walletTopUpCheckout(amount: Double) =
        api.walletTopUpCheckout(TopUpBody(amount))

    /**
     * The body is built positionally as uuid, sandbox token, session id. Because both later values
     * are nullable strings, reordering WalletTopUpConfirmBody's constructor would swap them
     * silently.
     */
    suspend fun walletTopUpConfirm(
        topupUuid: String,
        sandboxToken: String? = null,
        checkoutSessionId: String? = null,
    ) = api.walletTopUpConfirm(
        WalletTopUpConfirmBody(
            topupUuid,
            sandboxToken,
            checkoutSessionId,
        ),
    )

    /**
     * Both filters are optional and passed through as given.
     */
    suspend fun orders(role: String? = null, lifecycle: String? = null) =
        api.orders(role, lifecycle)

    /**
     * Quantity defaults to 1. A variant key is trimmed and a blank one dropped, so " L " becomes
     * "L" and "  " becomes null. The created order is unwrapped from the response.
     */
    suspend fun placeOrder(
        catalogUuid: String,
        quantity: Int = 1,
        conversationUuid: String? = null,
        addressId: String? = null,
        variantKey: String? = null,
    ): OrderDto = api.placeOrder(
        PlaceOrderBody(
            catalogUuid = catalogUuid,
            quantity = quantity,
            conversationUuid = conversationUuid,
            addressId = addressId,
            variantKey = variantKey?.trim()?.takeIf { it.isNotBlank() },
        ),
    ).order

    /** [placeOrder] of the catalogue item [itemUuid], delivered to the address [selectedDeliveryUuid]. */
    suspend fun placeOrder(
        itemUuid: String,
        selectedDeliveryUuid: String?,
        variantKey: String? = null,
    ): OrderDto = placeOrder(catalogUuid = itemUuid, addressId = selectedDeliveryUuid, variantKey = variantKey)

    /**
     * Returns only the customers list; q is passed untrimmed.
     */
    suspend fun businessCustomers(q: String? = null) = api.businessCustomers(q).customers

    /**
     * The insights window defaults to 7 days.
     */
    suspend fun shopInsights(days: Int = 7) = api.businessInsights(days).insights

    /**
     * Accept, ship, deliver, dispute, complete and cancel each return the order field of their
     * response, so the caller gets the order after the change.
     */
    suspend fun acceptOrder(uuid: String) = api.acceptOrder(uuid).order

    /**
     * Carrier and tracking values are sent as given, without trimming.
     */
    suspend fun shipOrder(
        uuid: String,
        carrier: String? = null,
        trackingNumber: String? = null,
        trackingUrl: String? = null,
    ) = api.shipOrder(
        uuid,
        OrderShipBody(
            carrier = carrier,
            trackingNumber = trackingNumber,
            trackingUrl = trackingUrl,
        ),
    ).order

    suspend fun deliverOrder(uuid: String) = api.deliverOrder(uuid).order

    /**
     * The reason is optional and sent untrimmed.
     */
    suspend fun disputeOrder(uuid: String, reason: String? = null) =
        api.disputeOrder(uuid, OrderDisputeBody(reason = reason)).order

    suspend fun completeOrder(uuid: String) = api.completeOrder(uuid).order

    suspend fun cancelOrder(uuid: String) = api.cancelOrder(uuid).order

    /**
     * Returns the whole cart response.
     */
    suspend fun cart(): CartResponse = api.cart()

    /**
     * Add, update and remove all normalize the variant key the same way, so a key of " L" on add
     * matches "L" on update or remove.
     */
    suspend fun addToCart(catalogUuid: String, quantity: Int = 1, variantKey: String? = null) =
        api.addCartItem(
            CartItemBody(
                catalogUuid = catalogUuid,
                quantity = quantity,
                variantKey = variantKey?.trim()?.takeIf { it.isNotBlank() },
            ),
        )

    /**
     * The quantity sent is the new value for the line, not a change to add.
     */
    suspend fun updateCartItem(catalogUuid: String, quantity: Int, variantKey: String? = null) =
        api.updateCartItem(
            catalogUuid,
            CartQuantityBody(
                quantity = quantity,
                variantKey = variantKey?.trim()?.takeIf { it.isNotBlank() },
            ),
        )

    /**
     * The variant key goes as its own argument, not in a body, and is null when blank.
     */
    suspend fun removeCartItem(catalogUuid: String, variantKey: String? = null) =
        api.removeCartItem(
            catalogUuid,
            variantKey = variantKey?.trim()?.takeIf { it.isNotBlank() },
        )

    /**
     * Both values are optional and passed positionally into CartCheckoutBody.
     */
    suspend fun checkoutCart(conversationUuid: String? = null, addressId: String? = null) =
        api.checkoutCart(CartCheckoutBody(conversationUuid, addressId))

    suspend fun referralCode() = api.referralCode()

    /**
     * The code is sent as given, without trimming.
     */
    suspend fun applyReferral(code: String): ApplyReferralResponse =
        api.applyReferral(ApplyReferralBody(referralCode = code))

    suspend fun myReferrals() = api.myReferrals()

    /**
     * An affiliate is created for one catalogue item by its uuid.
     */
    suspend fun createAffiliate(catalogUuid: String) =
        api.createAffiliate(CreateAffiliateBody(catalogUuid = catalogUuid))

    suspend fun myAffiliates() = api.myAffiliates()

    suspend fun sellerPlans() = api.sellerPlans()

    suspend fun sellerPlansMine() = api.sellerPlansMine()

    /**
     * rail is optional and sent as null when absent.
     */
    suspend fun subscribeSellerPlan(planSlug: String, rail: String? = null) =
        api.subscribeSellerPlan(SubscribeSellerPlanBody(planSlug = planSlug, rail = rail))

    /**
     * The body is forwarded unchanged; the caller builds it in full.
     */
    suspend fun checkout(body: UniversalCheckoutBody) = api.checkout(body)

    /**
     * Only the country code is normalized. After the call, the response is replaced when
     * resolvedSellers yields a list different from the raw sellers.
     */
    suspend fun marketplaceSellers(
        categoryId: Long? = null,
        categorySlug: String? = null,
        sellerMode: String? = null,
        city: String? = null,
        countryCode: String? = null,
        q: String? = null,
        page: Int? = null,
        perPage: Int? = null,
    ): MarketplaceSellersResponse = api.marketplaceSellers(
        categoryId = categoryId,
        categorySlug = categorySlug,
        sellerMode = sellerMode,
        city = city,
        countryCode = countryCode.normalizeCountryCode(),
        q = q,
        page = page,
        perPage = perPage,
    ).let { res ->
        val resolved = res.resolvedSellers()
        // copy is called by position, so the first two constructor properties become the resolved
        // list and null. Reordering MarketplaceSellersResponse's properties would change what gets
        // replaced.
        if (resolved != res.sellers) res.copy(resolved, null) else res
    }

    /**
     * expandSupers false is sent as null rather than false, so only true is ever passed.
     * getServicesTaxonomy forwards its full flag here.
     */
    suspend fun servicesHome(audience: String? = null, expandSupers: Boolean = false): ServicesHomeResponse {
        val res = api.servicesHome(audience = audience, expandSupers = if (expandSupers) true else null)
        val resolved = res.resolvedSupers()
        // When the resolved supers differ from the raw ones, categories is emptied. The returned
        // response then carries only the resolved list. If nothing changed, the response is
        // returned as received.
        return if (resolved != res.supers) res.copy(supers = resolved, categories = emptyList()) else res
    }

    /**
     * Unlike servicesHome, this returns the raw response with no resolving step.
     */
    suspend fun servicesTaxonomy(audience: String? = null) =
        api.servicesTaxonomy(audience = audience)

    /** The browse home's supers for [audience]; [full] asks for the untruncated list. */
    suspend fun getServicesTaxonomy(audience: String? = null, full: Boolean = false): ServicesHomeResponse =
        servicesHome(audience = audience, expandSupers = full)

    /**
     * Takes the same audience filter as servicesHome but uses the dedicated supers request.
     */
    suspend fun servicesSupers(audience: String? = null): ServicesSupersResponse {
        val res = api.servicesSupers(audience = audience)
        val resolved = res.resolvedSupers()
        // Same rule as servicesHome: categories is emptied only when resolving changed the supers.
        return if (resolved != res.supers) res.copy(supers = resolved, categories = emptyList()) else res
    }

    suspend fun servicesCategoryChildren(slug: String): ServicesCategoryChildrenResponse {
        val res = api.servicesCategoryChildren(slug)
        val resolved = res.resolvedChildren()
        // When the resolved children differ, categories is emptied so only the resolved list is
        // carried.
        return if (resolved != res.children) res.copy(children = resolved, categories = emptyList()) else res
    }

    /**
     * Returns the caller's own RFQs as the raw response.
     */
    suspend fun myRfqs() = api.myRfqs()

    /**
     * Only the country code is normalized, and the other filters pass as given.
     */
    suspend fun openRfqs(
        categoryId: Long? = null,
        city: String? = null,
        countryCode: String? = null,
        type: String? = null,
        q: String? = null,
    ) = api.openRfqs(
        categoryId = categoryId,
        city = city,
        countryCode = countryCode.normalizeCountryCode(),
        type = type,
        q = q,
    )

    /**
     * Create and update share the CreateRfqBody type, and both forward the caller's body
     * unchanged.
     */
    suspend fun createRfq(body: CreateRfqBody) = api.createRfq(body)

    suspend fun updateRfq(uuid: String, body: CreateRfqBody) = api.updateRfq(uuid, body)

    suspend fun uploadRfqImage(file: File): String {
        val part = MultipartBody.Part.createFormData(
            "image",
            file.name,
            file.asRequestBody("image/*".toMediaTypeOrNull()),
        )
        val res = api.uploadRfqImage(part)
        // Prefers url over path. If both are null, it throws "RFQ image upload failed".
        return res.url ?: res.path ?: error("RFQ image upload failed")
    }

    /**
     * Sends the document as application/octet-stream whatever its extension, unlike uploadKycDoc,
     * which picks a type.
     */
    suspend fun uploadRfqDocument(file: File): RfqDocumentUploadResponse {
        val part = MultipartBody.Part.createFormData(
            "document",
            file.name,
            file.asRequestBody("application/octet-stream".toMediaTypeOrNull()),
        )
        return api.uploadRfqDocument(part)
    }

    /**
     * The invite code is optional and passed untrimmed, unlike in submitRfqQuote.
     */
    suspend fun rfq(uuid: String, inviteCode: String? = null) = api.rfq(uuid, inviteCode)

    /**
     * The note is trimmed, and an invite code is trimmed and dropped when blank. Amount, currency
     * and ETA pass as given.
     */
    suspend fun submitRfqQuote(
        rfqUuid: String,
        amount: Double,
        currency: String? = null,
        etaDays: Int? = null,
        note: String? = null,
        inviteCode: String? = null,
    ) = api.submitRfqQuote(
        rfqUuid,
        SubmitRfqQuoteBody(
            amount = amount,
            currency = currency,
            etaDays = etaDays,
            note = note?.trim(),
            inviteCode = inviteCode?.trim()?.takeIf { it.isNotBlank() },
        ),
    )

    /**
     * Accept, decline and withdraw act on a quote uuid, not the RFQ uuid.
     */
    suspend fun acceptRfqQuote(quoteUuid: String) =
        api.acceptRfqQuote(quoteUuid)

    suspend fun declineRfqQuote(quoteUuid: String) =
        api.declineRfqQuote(quoteUuid)

    /**
     * Cancel and reopen act on the RFQ uuid.
     */
    suspend fun cancelRfq(uuid: String) = api.cancelRfq(uuid)

    suspend fun reopenRfq(uuid: String) = api.reopenRfq(uuid)

    suspend fun withdrawRfqQuote(quoteUuid: String) = api.withdrawRfqQuote(quoteUuid)

    suspend fun myRfqQuotes() = api.myRfqQuotes()

    /**
     * The hidden list, hide and unhide each forward one request and return the raw response.
     */
    suspend fun hiddenRfqs() = api.hiddenRfqs()

    suspend fun hideRfq(uuid: String) = api.hideRfq(uuid)

    suspend fun unhideRfq(uuid: String) = api.unhideRfq(uuid)

    suspend fun rfqBlocks() = api.rfqBlocks()

    /**
     * userId and rfqUuid are both optional, and duration is required. Which combination is valid
     * is left to the server.
     */
    suspend fun createRfqBlock(
        userId: Long? = null,
        rfqUuid: String? = null,
        duration: String,
    ) = api.createRfqBlock(
        CreateRfqBlockBody(
            userId = userId,
            rfqUuid = rfqUuid,
            duration = duration,
        ),
    )

    /**
     * Removes a block by user id only; there is no rfqUuid counterpart here.
     */
    suspend fun deleteRfqBlock(userId: Long) =
        api.deleteRfqBlock(userId)

    /**
     * Defaults to 12 per page, half of servicesStaff's 24. Only the country code is normalized.
     */
    suspend fun servicesSearch(
        q: String? = null,
        city: String? = null,
        countryCode: String? = null,
        mode: String? = null,
        audience: String? = null,
        openNow: Boolean? = null,
        minRating: Double? = null,
        sort: String? = null,
        perPage: Int = 12,
    ) =
        api.servicesSearch(
            q = q,
            city = city,
            countryCode = countryCode.normalizeCountryCode(),
            mode = mode,
            audience = audience,
            perPage = perPage,
            openNow = openNow,
            minRating = minRating,
            sort = sort,
        )

    suspend fun servicesCatalog(): ServicesCatalogResponse =
        api.servicesCatalog()

    /**
     * Every filter is optional. Only the country code is normalized, while city, town and similar
     * values pass as given. lat, lng and radiusKm are forwarded independently, with no check that
     * they come together.
     */
    suspend fun servicesStaff(
        serviceSlug: String? = null,
        countryCode: String? = null,
        city: String? = null,
        town: String? = null,
        subTown: String? = null,
        area: String? = null,
        q: String? = null,
        mode: String? = null,
        openNow: Boolean? = null,
        minRating: Double? = null,
        sort: String? = null,
        verifiedOnly: Boolean? = null,
        offersDeals: Boolean? = null,
        amenity: String? = null,
        hasTeam: Boolean? = null,
        instantBook: Boolean? = null,
        serviceAudience: String? = null,
        lat: Double? = null,
        lng: Double? = null,
        radiusKm: Double? = null,
        perPage: Int = 24,
    ) =
        api.servicesStaff(
            serviceSlug = serviceSlug,
            countryCode = countryCode.normalizeCountryCode(),
            city = city,
            town = town,
            subTown = subTown,
            area = area,
            q = q,
            mode = mode,
            perPage = perPage,
            openNow = openNow,
            minRating = minRating,
            sort = sort,
            verifiedOnly = verifiedOnly,
            offersDeals = offersDeals,
            amenity = amenity,
            hasTeam = hasTeam,
            instantBook = instantBook,
            serviceAudience = serviceAudience,
            lat = lat,
            lng = lng,
            radiusKm = radiusKm,
        )

    /**
     * Returns the raw profile response. resolveStaffDestination uses the same call and keeps only
     * its staff field.
     */
    suspend fun servicesStaffProfile(uuid: String) =
        api.servicesStaffProfile(uuid)

    /**
     * The profile a directory card opens: the provider's staff record when the server has one,
     * else the card's own provider.
     */
    suspend fun resolveStaffDestination(person: BusinessDto): Result<StaffDestination> = runCatching {
        // A provider without a uuid makes no request and falls back to itself. A failing request
        // is caught by runCatching and returned as a failed Result.
        val staff = person.uuid?.let { api.servicesStaffProfile(it).staff }
        // fromStaff records which branch was taken, so the caller knows whether it got the
        // server's staff record or the card's own data.
        if (staff != null) StaffDestination(staff, fromStaff = true) else StaffDestination(person, fromStaff = false)
    }

    /**
     * The date string is passed as given. Duration defaults to 60 minutes, and teamMemberUuid
     * narrows the slots when set.
     */
    suspend fun servicesStaffSlots(
        uuid: String,
        date: String,
        durationMinutes: Int = 60,
        teamMemberUuid: String? = null,
    ) =
        api.servicesStaffSlots(uuid, date, durationMinutes, teamMemberUuid)

    /**
     * The date is optional and sent as null when absent.
     */
    suspend fun joinServicesStaffWaitlist(uuid: String, date: String? = null) =
        api.joinServicesStaffWaitlist(uuid, ServicesWaitlistJoinBody(date = date))

    /**
     * Adding sends the uuid in a body as staffUuid, while removing passes it directly.
     */
    suspend fun addServiceFavorite(uuid: String) =
        api.addServiceFavorite(ServiceVenueFavoriteBody(staffUuid = uuid))

    suspend fun removeServiceFavorite(uuid: String) =
        api.removeServiceFavorite(uuid)

    /**
     * Defaults to the buyer role, 20 per page, and page 1.
     */
    suspend fun servicesBookings(role: String = "buyer", perPage: Int = 20, page: Int = 1) =
        api.servicesBookings(role = role, perPage = perPage, page = page)

    suspend fun createServiceBooking(body: CreateServiceBookingBody) =
        api.createServiceBooking(body)

    suspend fun serviceBookingCart() = api.serviceBookingCart()

    /**
     * Adding to the booking cart forwards the caller's body. Removal works by line id, not by
     * staff or service uuid.
     */
    suspend fun serviceBookingCartAdd(body: ServiceBookingCartAddBody) =
        api.serviceBookingCartAdd(body)

    suspend fun serviceBookingCartRemove(lineId: String) =
        api.serviceBookingCartRemove(lineId)

    /**
     * payNow defaults to true, so checkout asks for immediate payment unless the caller sets
     * false.
     */
    suspend fun serviceBookingCartCheckout(payNow: Boolean = true) =
        api.serviceBookingCartCheckout(ServiceBookingCartCheckoutBody(payNow = payNow))

    /**
     * Confirm, en route, start, complete, cancel, no-show and dispute each forward only the
     * booking uuid and return the raw response. The order of these steps is left to the server.
     */
    suspend fun confirmServiceBooking(uuid: String) =
        api.confirmServiceBooking(uuid)

    suspend fun enRouteServiceBooking(uuid: String) =
        api.enRouteServiceBooking(uuid)

    suspend fun startServiceBooking(uuid: String) =
        api.startServiceBooking(uuid)

    suspend fun completeServiceBooking(uuid: String) =
        api.completeServiceBooking(uuid)

    suspend fun cancelServiceBooking(uuid: String) =
        api.cancelServiceBooking(uuid)

    suspend fun noShowServiceBooking(uuid: String) =
        api.noShowServiceBooking(uuid)

    suspend fun disputeServiceBooking(uuid: String) =
        api.disputeServiceBooking(uuid)

    /** Pays an unpaid booking from the wallet. */
    suspend fun payServiceBooking(uuid: String) =
        api.payServiceBooking(uuid)

    // Trimmed, upper-cased country code, or null when nothing is left.
    private fun String?.normalizeCountryCode(): String? =
        this?.trim()?.uppercase()?.takeIf { it.isNotBlank() }
}
