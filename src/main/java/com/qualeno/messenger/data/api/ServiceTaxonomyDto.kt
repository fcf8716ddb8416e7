package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Узел дерева категорий услуг с дочерними элементами. */
data class ServiceTaxonomyDto(
    val id: Long? = null,
    val uuid: String? = null,
    val slug: String? = null,
    val name: String? = null,
    val icon: String? = null,
    @SerializedName("logo_emoji")
    val logoEmoji: String? = null,
    val letter: String? = null,
    val kind: String? = null,
    val featured: Boolean? = null,
    @SerializedName("has_children")
    val hasChildren: Boolean? = null,
    @SerializedName("parent_slug")
    val parentSlug: String? = null,
    val children: List<ServiceTaxonomyDto> = emptyList(),
    val mains: List<ServiceTaxonomyDto>? = null,
    val subs: List<ServiceTaxonomyDto>? = null,
)
