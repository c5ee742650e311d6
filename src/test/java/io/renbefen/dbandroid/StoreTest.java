/*
 * Exercises in-app purchases through the billing helper against AppHost.store, whose owned
 * purchases a test can seed. Each test waits for the helper's restore to learn the products, then
 * drives the purchase dialogs and checks the undo balance in Consumables. A purchase runs
 * StorePurchaseActivity, and its result is handed back to the menu by hand. A purchase result with
 * an empty signature brings up an alert and credits nothing. The last test covers the ad view's
 * visibility before and after ads are turned off.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.android.vending.billing.StorePurchaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.renbefen.dbandroid.MenuViewController.MenuType;
import io.renbefen.dbandroid.iab.IabHelper;
import io.renbefen.dbandroid.iab.Product;
import io.renbefen.dbandroid.model.Consumables;

public class StoreTest extends AppTest {

    /** Waits for the billing helper's restore, which runs on a thread of its own. */
    private static void awaitRestore() throws InterruptedException {
        // Polls every 50 ms for up to 100 tries, about 5 s, until one SKU per Product is known. It
        // then waits 200 ms more and runs queued main-thread work.
        for (int i = 0; i < 100 && DnBApp.getIabSkus().size() < Product.values().length; i++) Thread.sleep(50);
        Thread.sleep(200);
        AppHost.idle();
    }

    private static List<String> items(Activity activity) {
        // Reads the entries of the list dialog currently open on the given activity, through its
        // adapter's items' toString.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ListDialog")).getDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    @Test
    public void productsAreListedAndAPurchaseEndsUnpaid() throws Exception {
        start(DnbActivity.class);
        MenuViewController menu = start(MenuViewController.class);
        awaitRestore();
        menu.findViewById(MenuType.MENUUNDO.getValue()).performClick();
        List<String> undos = items(menu);
        // Three undo packs are offered. The first is 20 undos at $0.99, formatted with the
        // localized purchase string.
        assertEquals(3, undos.size());
        assertEquals(menu.getString(R.string.alert_purchase_currency, 20, menu.getString(R.string.undos), "$0.99"), undos.get(0));

        AlertDialog list = (AlertDialog) ((DialogFragment) menu.getFragmentManager().findFragmentByTag("ListDialog")).getDialog();
        shadowOf(list).clickOnItem(0);
        ShadowActivity.IntentForResult flow = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(StorePurchaseActivity.class.getName(), flow.intent.getComponent().getClassName());
        // The purchase screen is built from the intent the menu started, and its result is passed
        // back to the menu. It ends with RESULT_CANCELED, so the balance must stay at its initial
        // value.
        Activity store = Robolectric.buildActivity(StorePurchaseActivity.class, flow.intent).setup().get();
        shadowOf(menu).receiveResult(flow.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertEquals(Consumables.getInitBalance(), Consumables.getBalance());

        menu.findViewById(MenuType.MENUADS.getValue()).performClick();
        // The ads button lists ad removal at $1.99 as its first entry.
        assertEquals(menu.getString(R.string.alert_remove_ads_message, "$1.99"), items(menu).get(0));
    }

    @Test
    public void unsignedPurchasesAreRejected() throws Exception {
        // An owned Undo20 purchase is seeded before the app starts. The balance check after
        // restore shows that it was not credited.
        AppHost.store.addOwnedPurchase(Product.Undo20);
        start(DnbActivity.class);
        MenuViewController menu = start(MenuViewController.class);
        awaitRestore();
        assertEquals(Consumables.getInitBalance(), Consumables.getBalance());

        // The owned purchase's data is fetched from the store and sent back as a purchase result
        // with an empty signature.
        Bundle owned = AppHost.store.getPurchases(3, menu.getPackageName(), "inapp", null);
        Intent data = new Intent()
                .putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.INAPP_PURCHASE_DATA, owned.getStringArrayList(IabHelper.INAPP_PURCHASE_DATA_LIST).get(0))
                .putExtra(IabHelper.INAPP_SIGNATURE, "");
        menu.onActivityResult(IabHelper.INAPP_REQUEST_CODE, Activity.RESULT_OK, data);
        // The alert can appear later, so the loop polls for up to about 5 s, running the looper
        // each time, until the "Alert" fragment shows.
        for (int i = 0; i < 100 && menu.getFragmentManager().findFragmentByTag("Alert") == null; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        assertNotNull(menu.getFragmentManager().findFragmentByTag("Alert"));
        assertEquals(Consumables.getInitBalance(), Consumables.getBalance());
    }

    @Test
    public void noUndosLeftOffersTheUndoPacks() throws Exception {
        DnbActivity game = start(DnbActivity.class);
        awaitRestore();
        // Adding minus the current balance brings it to zero, whatever it was.
        Consumables.addToBalance(-Consumables.getBalance());
        // With no undos left, the undo button opens the three-pack list instead of undoing.
        GameTest.undoButton(game).performClick();
        assertEquals(3, items(game).size());
    }

    @Test
    public void adsShowUntilAdFree() throws Exception {
        ActivityController<DnbActivity> game = Robolectric.buildActivity(DnbActivity.class).setup();
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.adView).getVisibility());
        // The ad view holds a view whose text is "Ad".
        assertTrue(AppHost.texts(game.get().findViewById(R.id.adView)).contains("Ad"));

        // Ad-free is bought from the menu while the game screen waits underneath.
        game.pause().stop();
        // Ads are turned off in preferences while the game screen is stopped. The menu then hides
        // its ad view and has no ads button.
        Persistence.saveDisplayAds(false);
        MenuViewController menu = start(MenuViewController.class);
        assertEquals(View.GONE, menu.findViewById(R.id.adView).getVisibility());
        assertNull(menu.findViewById(MenuType.MENUADS.getValue()));
        // Restarting the game screen must pick up the saved setting and hide its own ad view.
        game.restart().resume();
        assertEquals(View.GONE, game.get().findViewById(R.id.adView).getVisibility());
        // The screenshot at a game's end leaves it hidden.
        game.get().screenshot();
        assertEquals(View.GONE, game.get().findViewById(R.id.adView).getVisibility());
    }
}
