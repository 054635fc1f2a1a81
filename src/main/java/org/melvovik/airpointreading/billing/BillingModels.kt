/*
 * Plain value types for billing results: a price in cents with its currency, a checkout's purchase
 * id with an optional URL and release code, and the outcomes of a claim and a verify.
 */
package org.melvovik.airpointreading.billing

data class StripePricing(
    val cents: Int,
    val currency: String,
)

data class CheckoutResult(
    val purchaseId: String,
    val checkoutUrl: String?,
    val releaseCode: String?,
)

data class ClaimResult(
    val success: Boolean,
    val status: String,
    val releaseCode: String?,
    val message: String?,
)

data class VerifyResult(
    val success: Boolean,
    val remainingUses: Int,
    val message: String?,
)
