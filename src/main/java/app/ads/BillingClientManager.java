/*
 * Wraps a Play Billing client bound to one Activity. The constructor builds the client with this
 * object as its purchases listener. runWhenConnected runs a task at once when the client is ready,
 * or starts a connection and runs the task from the setup callback; querySkuDetailsAsync sends a
 * detail query through that path. Purchase updates go from onPurchasesUpdated into handlePurchase,
 * which consumes, acknowledges or reports each purchase using the skus list and the shared
 * purchaseListener field.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.callbacks.PurchaseResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class BillingClientManager implements PurchasesUpdatedListener {

    public final Activity activity;
    public final BillingClient billingClient;
    /**
     * SKU ids whose purchases are consumed rather than acknowledged; handlePurchase checks each
     * SKU a purchase carries against this list.
     */
    public final List<String> skus = new ArrayList<>();
    /**
     * Receives purchase results; any non-null value must also implement PurchaseResponseHandler,
     * because it is cast to that type before every call.
     */
    public BillingCallback purchaseListener =  null;
    private static final String TAG = "BillingClientManager";


    public interface BillingCallback {

    }

    /**
     * Told the outcome of runWhenConnected: onConnectionEstablished when the client is ready or
     * setup returns OK, onConnectionFailed with the setup result otherwise; a disconnect calls
     * neither.
     */
    public interface ConnectionListener {

        void onConnectionEstablished();

        void onConnectionFailed(BillingResult result);
    }

    public BillingClientManager(Activity activity) {
        Log.i(TAG, "BillingClientManager()");
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated() ResponseCode : " + billingResult.getResponseCode());

        // Only code 0 with a non-null list is handled as purchases; code 0 with a null list falls
        // to the else branch and is reported with a null purchase.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, purchaseListener);
            }
        } else {
            // Reading the field once keeps the null check and the call on the same object even if
            // the field is reassigned between them.
            BillingCallback listener = purchaseListener;
            if (null != listener)
                ((PurchaseResponseHandler) listener).onPurchaseResult(billingResult, null);
        }
    }

    public boolean querySkuDetailsAsync(
            List<String> skuList,
            String skuType,
            SkuDetailsResponseListener listener,
            ConnectionListener connectionListener) {
        Log.i(TAG, "querySkuDetailsAsync()");
        return runWhenConnected(
                new QuerySkuDetailsTask(
                        this,
                        skuList,
                        skuType,
                        listener
                ),
                connectionListener

        );
    }

    /**
     * Returns true if the task ran synchronously on this call; false means it was deferred to the
     * setup callback, where it runs only on an OK result, and in both paths the listener is called
     * before the task.
     */
    public boolean runWhenConnected(Runnable task, ConnectionListener listener) {
        if (billingClient.isReady()) {
            if (listener != null) {
                listener.onConnectionEstablished();
            }
            if (task != null) {
                task.run();
            }
            return true;
        } else {
            BillingClientStateListener onSetupFinished = new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onBillingSetupFinished() ResponseCode : " + result.getResponseCode());
                        if (listener != null) {
                            listener.onConnectionEstablished();
                        }
                        if (task != null) {
                            task.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() ResponseCode : " + result.getResponseCode());
                        if (listener != null) {
                            listener.onConnectionFailed(result);
                        }
                    }
                }

                public void onBillingServiceDisconnected() {
                }
            };
            // Each call made while the client is not ready starts its own connection attempt with
            // its own callback.
            billingClient.startConnection(onSetupFinished);
            return false;
        }
    }

    /**
     * Starts an asynchronous purchase query answered to a PurchaseQueryHandler that carries the
     * acknowledged flag, the JSON and the caller's callback; nothing is queried when the client is
     * not ready.
     */
    public boolean consumePurchase(String purchaseToken,
                            String purchaseJson,
                            boolean acknowledged,
                            PurchasesResponseListener callback) {

        try {
            if (billingClient.isReady()) {
                billingClient.queryPurchasesAsync(
                        purchaseToken,
                        new PurchaseQueryHandler(
                                this,
                                acknowledged,
                                purchaseJson,
                                callback
                        )
                );
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False covers both a client that is not ready and an exception thrown while starting the
        // query.
        return false;
    }

    public void handlePurchase(Purchase purchase, BillingCallback listener) {
        try {
            // every purchase state other than pending is handled as purchased
            boolean purchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            if (purchased) {
                // we only consume the purchase if it's presented in the list of
                // skus that's registered for the consumption
                if (!purchase.isAcknowledged()) {
                    // A purchase is consumable if any one of its SKUs is registered; for example
                    // SKUs [a, b] with skus holding only b gives true on the second check.
                    boolean isConsumable = false;
                    for (String sku : purchase.getSkus()) {
                        if (skus.contains(sku)) {
                            isConsumable = true;
                            break;
                        }
                    }
                    if (isConsumable) {
                        String token = purchase.getPurchaseToken();
                        // The exception is caught below and only printed, so the listener hears
                        // nothing for a purchase without a token.
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                        PurchaseConsumeHandler consumeHandler = new PurchaseConsumeHandler(
                                listener,
                                purchase
                        );
                        // Consumption finishes asynchronously into the handler, which is given the
                        // listener even when it is null.
                        billingClient.consumeAsync(consumeParams, consumeHandler);
                    } else {
                        String token = purchase.getPurchaseToken();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        PurchaseAckHandler ackHandler = new PurchaseAckHandler(
                                listener,
                                purchase
                        );
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), ackHandler);
                    }
                } else if (listener != null) {
                    // An already acknowledged purchase is neither consumed nor acknowledged again;
                    // it is reported with code 6 and an empty debug message.
                    BillingResult billingResult = BillingResult.newBuilder().setResponseCode(6).setDebugMessage("").build();
                    ((PurchaseResponseHandler) listener).onPurchaseResult(billingResult, purchase);
                }
            } else if (listener != null) {
                // Any state other than PURCHASED, such as PENDING, is reported the same way with
                // code 6.
                BillingResult billingResult = BillingResult.newBuilder().setResponseCode(6).setDebugMessage("").build();
                ((PurchaseResponseHandler) listener).onPurchaseResult(billingResult, purchase);
            }
        } catch (Exception e) {
            // Exceptions, including a ClassCastException from a listener that is not a
            // PurchaseResponseHandler, are printed and not rethrown.
            e.printStackTrace();
        }
    }

}
