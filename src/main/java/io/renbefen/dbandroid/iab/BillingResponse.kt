package io.renbefen.dbandroid.iab

enum class BillingResponse(val code: Int) {
    /** Success */
    OK(0),
    /** User pressed back or canceled a dialog */
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    /** Billing API version is not supported for the type requested */
    BILLING_UNAVAILABLE(3),
    /** Requested product is not available for purchase */
    ITEM_UNAVAILABLE(4),
    /** Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest */
    DEVELOPER_ERROR(5),
    ERROR(6),
    /** Failure to purchase since item is already owned */
    ITEM_ALREADY_OWNED(7),
    /** Failure to consume since item is not owned */
    RESULT_ITEM_NOT_OWNED(8);

    companion object {
        /**
         * An unknown code maps to DEVELOPER_ERROR rather than failing.
         */
        @JvmStatic fun get(code: Int): BillingResponse = BillingResponse.values().firstOrNull { it.code == code } ?: DEVELOPER_ERROR
    }

}
