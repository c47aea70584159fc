// Stand-in for the anjlab in-app billing BillingProcessor (2.x API): a store that answers unpaid; only approvePurchaseForTest lets a purchase go through, signed as the store signs what it sells.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }

    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The stand-in store's own signing key (the real store signs with its private key). Only the
     * store and the backend replacement, which verifies receipts, know it (stubs/server/seed.xml).
     */
    private static final String STORE_SIGNING_KEY = "XpandedStandInBilling";

    /** Products whose next purchase a test has approved. */
    private static final Set<String> approvedForTest = new HashSet<>();
    /** Products bought and not yet consumed, as the store account holds them. */
    private static final Set<String> owned = new HashSet<>();
    private static boolean historyRestored;

    private final Context context;
    private final IBillingHandler handler;
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.context = context;
        this.handler = handler;
        initialize();
    }

    /**
     * For tests only: the next purchase of this product goes through as paid. Nothing in the app
     * calls it; without it every purchase flow ends unpaid (cancelled).
     */
    public static void approvePurchaseForTest(String productId) {
        synchronized (owned) {
            approvedForTest.add(productId);
        }
    }

    /** Connects to the store; a processor that is connected already stays as it is. */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        post(() -> {
            handler.onBillingInitialized();
            boolean restore;
            synchronized (owned) {
                restore = !historyRestored;
                historyRestored = true;
            }
            if (restore) {
                handler.onPurchaseHistoryRestored();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        initialized = false;
    }

    public boolean purchase(Activity activity, final String productId) {
        if (!initialized || productId == null || productId.length() == 0) {
            post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null));
            return false;
        }
        final boolean paid;
        synchronized (owned) {
            paid = approvedForTest.remove(productId);
            if (paid) {
                owned.add(productId);
            }
        }
        if (paid) {
            final String data = purchaseData(productId);
            final PurchaseInfo info = new PurchaseInfo(data, sign(data));
            post(() -> handler.onProductPurchased(productId, info));
        } else {
            post(() -> handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null));
        }
        return true;
    }

    public void consumePurchaseAsync(String productId, final IPurchasesResponseListener listener) {
        final boolean consumed;
        synchronized (owned) {
            consumed = initialized && owned.remove(productId);
        }
        post(() -> {
            if (consumed) {
                listener.onPurchasesSuccess();
            } else {
                listener.onPurchasesError();
            }
        });
    }

    /** The stand-in store knows no listings, so no store price replaces the app's own. */
    public void getPurchaseListingDetailsAsync(ArrayList<String> productIdList, final ISkuDetailsResponseListener listener) {
        final boolean ready = initialized;
        post(() -> {
            if (ready) {
                listener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
            } else {
                listener.onSkuDetailsError("Billing is not initialized");
            }
        });
    }

    public void loadOwnedPurchasesFromGoogleAsync(final IPurchasesResponseListener listener) {
        final boolean ready = initialized;
        post(() -> {
            if (ready) {
                listener.onPurchasesSuccess();
            } else {
                listener.onPurchasesError();
            }
        });
    }

    private String purchaseData(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of HMAC-SHA256 over the purchase data: what the store hands out with a paid purchase. */
    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(STORE_SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
