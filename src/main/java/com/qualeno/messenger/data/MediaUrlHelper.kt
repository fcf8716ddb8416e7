/*
 * Turns media references from the backend into URLs Android can load. absolute is the entry point.
 * It returns content and file URIs as they are and joins relative paths onto the origin from
 * apiOrigin. Signed storage URLs are returned untouched, and the rest go through
 * rewriteUnreachableHost, then applyCdnOrigin. Each URI step runs inside runCatching and returns
 * its input when parsing fails.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.ApiBase
import java.net.URI

object MediaUrlHelper {
    /**
     * Make a backend/CDN media path loadable from Android.
     */
    fun absolute(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val trimmed = url.trim()
        // Without an API origin, only absolute http, https, content or file URLs are returned;
        // relative paths give null because there is nothing to join them to.
        val origin = apiOrigin() ?: return when {
            trimmed.startsWith("http://", true) -> trimmed
            trimmed.startsWith("https://", true) -> trimmed
            trimmed.startsWith("content://", true) -> trimmed
            trimmed.startsWith("file://", true) -> trimmed
            else -> null
        }
        if (trimmed.startsWith("content://", true) || trimmed.startsWith("file://", true)) {
            return trimmed
        }
        // For example, storage/a.jpg and /storage/a.jpg both become the origin followed by
        // /storage/a.jpg.
        val full = when {
            trimmed.startsWith("http://", true) || trimmed.startsWith("https://", true) -> trimmed
            trimmed.startsWith("/") -> "$origin$trimmed"
            trimmed.startsWith("storage/", true) -> "$origin/$trimmed"
            else -> "$origin/$trimmed"
        }
        // Signed storage URLs must stay byte-identical (AWS S3 / GCS signatures).
        if (looksLikeSignedObjectUrl(full)) return full
        // The CDN step keeps only the path and query, so when a CDN origin is set it replaces
        // whatever host the rewrite chose.
        return applyCdnOrigin(rewriteUnreachableHost(full, origin))
    }

    private fun looksLikeSignedObjectUrl(url: String): Boolean {
        // Everything after the first '?' is lowercased, so the marker checks ignore case; a URL
        // with no query is never treated as signed.
        val query = url.substringAfter('?', "").lowercase()
        if (query.isBlank()) return false
        return query.contains("") ||
            query.contains("x-goog-") ||
            query.contains("signature=") ||
            query.contains("x-id=getobject")
    }

    /** Optional CDN host for public `/storage/...` paths; with no origin set the URL is returned unchanged. */
    private fun applyCdnOrigin(url: String): String {
        val origin = "".trim().trimEnd('/').takeIf { it.isNotBlank() }
            ?: return url
        if (looksLikeSignedObjectUrl(url)) return url
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) return url
        // Keeps the original raw path and query, so percent-encoding survives, and swaps in the
        // CDN scheme, host, port and base path; /api/ paths stay on the API host.
        return runCatching {
            val original = URI(url)
            val path = original.rawPath ?: "/"
            if (path.contains("/api/", ignoreCase = true)) return url
            val base = URI(if (origin.contains("://")) origin else "https://$origin")
            val host = base.host ?: return url
            val scheme = base.scheme ?: "https"
            val port = if (base.port > 0) ":${base.port}" else ""
            val basePath = base.rawPath?.trimEnd('/')?.takeIf { it.isNotBlank() && it != "/" }
                ?: ""
            val query = original.rawQuery?.let { "?$it" } ?: ""
            "$scheme://$host$port$basePath$path$query"
        }.getOrElse { url }
    }

    private fun apiOrigin(): String? {
        // Takes the base URL from ApiBase without trailing slashes and reduces it below to scheme,
        // host and any explicit port.
        val base = ApiBase.url("https://messenger.example/api/v1/messenger/").trimEnd('/')
        return runCatching {
            val uri = URI(base)
            val port = if (uri.port > 0) ":${uri.port}" else ""
            // Keep https for hosts of the product domain.
            val scheme = when {
                uri.host?.contains("qualeno", ignoreCase = true) == true -> "https"
                else -> uri.scheme ?: "https"
            }
            "$scheme://${uri.host}$port"
        }.getOrElse {
            // If the base cannot be parsed, the API path suffixes are stripped from the text
            // instead; a blank result means there is no origin.
            base.removeSuffix("/api/v1/messenger")
                .removeSuffix("/api/v1")
                .removeSuffix("/api")
                .trimEnd('/')
                .takeIf { it.isNotBlank() }
        }
    }

    /** Point local/dev hosts (and mismatched product hosts) at the API origin, normalising scheme and port. */
    private fun rewriteUnreachableHost(url: String, origin: String): String {
        return runCatching {
            val original = URI(url)
            val host = original.host?.lowercase().orEmpty()
            val originUri = URI(origin)
            val originHost = originUri.host?.lowercase().orEmpty()
            val needsRewrite =
                host.isBlank() ||
                    host == "localhost" ||
                    host == "" ||
                    host == "10.0.2.2" ||
                    host.endsWith(".test") ||
                    host.endsWith(".local") ||
                    (
                        originHost.isNotBlank() &&
                            host.contains("qualeno") &&
                            originHost.contains("qualeno") &&
                            host != originHost &&
                            !host.endsWith(originHost) &&
                            !originHost.endsWith(host)
                    )

            // Qualeno hosts and https origins force https, and a rewritten http URL is also
            // upgraded; otherwise the original scheme is kept.
            val scheme = when {
                originHost.contains("qualeno") || host.contains("qualeno") -> "https"
                originUri.scheme.equals("https", true) -> "https"
                original.scheme.equals("http", true) && needsRewrite -> "https"
                else -> original.scheme ?: originUri.scheme ?: "https"
            }
            // Rewritten URLs take the origin's explicit port, and kept URLs keep theirs unless it
            // is 80 or 443; e.g. a localhost URL on port 3000 with an origin on port 8443 ends up
            // on 8443.
            val port = when {
                needsRewrite && originUri.port > 0 -> ":${originUri.port}"
                !needsRewrite && original.port > 0 && original.port != 80 && original.port != 443 -> ":${original.port}"
                else -> ""
            }
            val targetHost = if (needsRewrite && originHost.isNotBlank()) originUri.host else original.host
            val path = original.rawPath ?: "/"
            val query = original.rawQuery?.let { "?$it" } ?: ""
            "$scheme://$targetHost$port$path$query"
        }.getOrElse { url }
    }
}
