package app.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import billing.AcknowledgeParams;
import billing.BillingResult;
import billing.BillingResults;
import billing.BillingServiceConnection;
import billing.ConsumeParams;
import billing.ConsumePurchaseCallable;
import billing.ConsumeTimeoutRunnable;
import billing.FileLock;
import billing.PurchaseListener;
import billing.PurchaseReceiver;
import billing.PurchasesUpdatedListener;
import billing.SetupFinishedListener;
import billing.SkuDetailsResponseListener;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzb;

import app.billing.callbacks.PurchaseResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class BillingClientManager implements PurchasesUpdatedListener {

    public final Activity activity;
    public final com.android.billingclient.api.a_2 billingClient;
    public final List<String> skus = new ArrayList<>();
    public BillingMarker purchaseListener =  null;
    private static final String TAG = "BillingClientManager";


    public interface BillingMarker {

    }

    public interface ConnectionListener {

        void onConnectionEstablished();

        void onConnectionFailed(BillingResult result);
    }

    public BillingClientManager(Activity activity) {
        Log.i(TAG, "BillingClientManager()");
        this.activity = activity;
        billingClient = new com.android.billingclient.api.b_2( true, activity, this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated() ResponseCode : " + billingResult.a);

        if (billingResult.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, purchaseListener);
            }
        } else {
            BillingMarker listener = purchaseListener;
            if (null != listener)
                ((PurchaseResponseHandler) listener).onPurchaseResult(billingResult, null);
        }
    }

    public boolean querySkuDetailsAsync2(
            List<String> skuList,
            String skuType,
            SkuDetailsResponseListener listener,
            ConnectionListener connectionListenerListener) {
        Log.i(TAG, "querySkuDetailsAsync()");
        boolean connectionListener;
        connectionListener = runWhenConnected(
                new QuerySkuDetailsTask(
                        this,
                        skuList,
                        skuType,
                        listener
                ),
                connectionListenerListener

        );
        return connectionListener;
    }

    public boolean runWhenConnected(Runnable task, ConnectionListener listener) {
        if (billingClient.b()) {
            if (listener != null) {
                listener.onConnectionEstablished();
            }
            if (task != null) {
                task.run();
            }
            return true;
        } else {
            com.android.billingclient.api.a_2 client = this.billingClient;
            SetupFinishedListener onSetupFinished = new SetupFinishedListener() {
                public void onSetupFinished(BillingResult result) {
                    if (result.a == 0) {
                        Log.i(TAG, "onBillingSetupFinished() ResponseCode : " + result.a);
                        if (listener != null) {
                            listener.onConnectionEstablished();
                        }
                        if (task != null) {
                            task.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() ResponseCode : " + result.a);
                        if (listener != null) {
                            listener.onConnectionFailed(result);
                        }
                    }
                }
            };
            com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) client;
            BillingResult result;
            if (billingClient.b()) {
                zzb.zzm("BillingClient", "Service connection is valid. No need to re-initialize.");
                result = BillingResults.OK;
            } else if (billingClient.a == 1) {
                zzb.zzn("BillingClient", "Client is already in the process of connecting to billing service.");
                result = BillingResults.CONNECTING;
            } else if (billingClient.a == 3) {
                zzb.zzn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                result = BillingResults.SERVICE_DISCONNECTED;
            } else {
                billingClient.a = 1;
                FileLock receiverManager = billingClient.d;
                PurchaseReceiver receiver = (PurchaseReceiver) receiverManager.receiver;
                Context context = (Context) receiverManager.context;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                if (!receiver.registered) {
                    context.registerReceiver((PurchaseReceiver) receiver.holder.receiver, intentFilter);
                    receiver.registered = true;
                }
                zzb.zzm("BillingClient", "Starting in-app billing setup.");
                billingClient.g = new BillingServiceConnection(billingClient, onSetupFinished);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> queryIntentServices = billingClient.e.getPackageManager().queryIntentServices(intent, 0);
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String serviceName = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && serviceName != null) {
                            ComponentName componentName = new ComponentName(packageName, serviceName);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(componentName);
                            intent2.putExtra("playBillingLibraryVersion", billingClient.b);
                            if (billingClient.e.bindService(intent2, billingClient.g, 1)) {
                                zzb.zzm("BillingClient", "Service was bonded successfully.");
                                return false;
                            }
                            zzb.zzn("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            zzb.zzn("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                billingClient.a = 0;
                zzb.zzm("BillingClient", "Billing service unavailable on device.");
                result = BillingResults.SERVICE_UNAVAILABLE;
            }
            onSetupFinished.onSetupFinished(result);
            return false;
        }
    }

    public boolean consumePurchase(String purchaseToken,
                            String purchaseJson,
                            boolean acknowledged,
                            PurchaseListener callback) {

        try {
            if (billingClient.b()) {
                billingClient.c(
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

        return false;
    }

    public void handlePurchase(Purchase purchase, BillingMarker listener) {
        try {
            JSONObject purchaseData = purchase.c;
            // every purchase state other than 4 is handled as purchased
            boolean purchased = (purchaseData.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1;
            if (purchased) {
                // we only consume the purchase if it's presented in the list of
                // skus that's registered for the consumption
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    boolean isConsumable = false;
                    for (String sku : purchase.b()) {
                        if (skus.contains(sku)) {
                            isConsumable = true;
                            break;
                        }
                    }
                    if (isConsumable) {
                        String token = purchase.a();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ConsumeParams consumeParams = new ConsumeParams();
                        consumeParams.a = token;
                        com.android.billingclient.api.a_2 client = this.billingClient;
                        PurchaseConsumeHandler consumeHandler = new PurchaseConsumeHandler(
                                listener,
                                purchase
                        );
                        com.android.billingclient.api.b_2 clientImpl = (com.android.billingclient.api.b_2) client;
                        if (!clientImpl.b()) {
                            BillingResult serviceDisconnected = BillingResults.SERVICE_DISCONNECTED;
                            consumeHandler.onConsumeResponse2(serviceDisconnected, consumeParams.a);

                        } else {
                            Future<?> future = clientImpl.h(new ConsumePurchaseCallable(clientImpl, consumeParams, consumeHandler), 30000L, new ConsumeTimeoutRunnable(consumeHandler, consumeParams, 0), clientImpl.d());
                            if (future == null) {
                                BillingResult failure = clientImpl.f();
                                consumeHandler.onConsumeResponse2(failure, consumeParams.a);
                            }
                        }
                    } else {
                        String token = purchase.a();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgeParams acknowledgeParams = new AcknowledgeParams();
                        acknowledgeParams.a = token;
                        com.android.billingclient.api.a_2 client = this.billingClient;
                        PurchaseAckHandler ackHandler = new PurchaseAckHandler(
                                listener,
                                purchase
                        );
                        client.a(acknowledgeParams, ackHandler);
                    }
                } else if (listener != null) {
                    BillingResult billingResult = new BillingResult();
                    billingResult.a = 6;
                    billingResult.b = "";
                    ((PurchaseResponseHandler) listener).onPurchaseResult(billingResult, purchase);
                }
            } else if (listener != null) {
                BillingResult billingResult = new BillingResult();
                billingResult.a = 6;
                billingResult.b = "";
                ((PurchaseResponseHandler) listener).onPurchaseResult(billingResult, purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
