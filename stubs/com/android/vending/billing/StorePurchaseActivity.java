// Stand-in for the Play store's purchase screen: it cancels at once, so every purchase started
// through StoreBillingService's buy intent ends unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StorePurchaseActivity extends Activity {

    /** Extra holding the product id of the purchase being started. */
    public static final String EXTRA_SKU = "sku";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(RESPONSE_CODE, USER_CANCELED);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
