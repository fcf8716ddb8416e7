/*
 * Suspends on CommerceRepository.myBusiness and returns its result unchanged.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.CommerceRepository

private suspend fun loadBusiness(commerce: CommerceRepository) = commerce.myBusiness()
