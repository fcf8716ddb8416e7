/*
 * Body carrying one optional limit, which is null unless a value is given.
 */
package com.qualeno.messenger.data.api

data class ExportLimitBody(val limit: Int? = null)
