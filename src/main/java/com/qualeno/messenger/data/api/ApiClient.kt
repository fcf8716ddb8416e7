/*
 * Builds Retrofit service proxies over an OkHttp client that stamps each request with a JSON
 * Accept header and a fixed User-Agent, plus a Bearer token when one is available. tokenProvider
 * is called on every request, so a changed token takes effect without rebuilding the client. The
 * two-argument overload returns a MessengerApi.
 */
package com.qualeno.messenger.data.api

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit client with Bearer token. */
object ApiClient {

    fun create(baseUrl: String, tokenProvider: () -> String?): MessengerApi =
        create(baseUrl, tokenProvider, MessengerApi::class.java)

    /** Typed Retrofit client for any endpoint interface. */
    fun <T> create(baseUrl: String, tokenProvider: () -> String?, clazz: Class<T>): T {
        val normalized = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        val authInterceptor = Interceptor { chain ->
            val req = chain.request().newBuilder()
            // A null or blank token sends no Authorization header.
            tokenProvider()?.takeIf { it.isNotBlank() }?.let { t ->
                req.header("Authorization", "Bearer $t")
            }
            req.header("Accept", "application/json")
            req.header(
                "User-Agent",
                "QualeNo-Messenger/1.02.91"
            )
            chain.proceed(req.build())
        }
        val logging = HttpLoggingInterceptor().apply {
            // With level NONE this interceptor logs nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }
        val http = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .build()

        // Each call builds a new OkHttp client and Retrofit instance.
        return Retrofit.Builder()
            .baseUrl(normalized)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(clazz)
    }
}
