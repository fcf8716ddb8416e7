/*
 * Content type function that returns null for every item.
 */
package com.qualeno.messenger.ui.market

private object RfqMyQuotesNullType : (Any?) -> Any? by { null }
