/*
 * Holds the JSON reply to a document upload; Gson maps the upload_honesty key onto uploadHonesty,
 * and every field may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RfqDocumentUploadResponse(
    val path: String? = null,
    val url: String? = null,
    val name: String? = null,
    val message: String? = null,
    @SerializedName("upload_honesty") val uploadHonesty: String? = null,
)
