package app.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import billing.BillingResult;
import billing.BillingResults;
import billing.BuyIntentCallable;
import billing.SimpleBuyCallable;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import deferred.DeferredValue;
import events.Event;
import events.EventHandler;
import handlers.Callback;
import providers.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BillingRunnable  implements Runnable {
    public final Object payload;
    public final Object target;
    public final int kind;

    public BillingRunnable (Object target,Object payload,int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                    BillingClientManager billingClientManager = (BillingClientManager) target;
                    SkuDetails skuDetails = (SkuDetails) payload;
                    Objects.requireNonNull(billingClientManager);
                    ArrayList detailsList = new ArrayList();
                    detailsList.add(skuDetails);
                    if (detailsList.isEmpty()) {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    } else if (detailsList.contains(null)) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    } else {
                        if (detailsList.size() > 1) {
                            SkuDetails firstDetails = (SkuDetails) detailsList.get(0);
                            String firstType = firstDetails.b();
                            int size = detailsList.size();
                            for (int i = 0; i < size; i++) {
                                SkuDetails otherDetails = (SkuDetails) detailsList.get(i);
                                if (!firstType.equals("play_pass_subs") && !otherDetails.b().equals("play_pass_subs") && !firstType.equals(otherDetails.b())) {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String firstPackage = firstDetails.c();
                            int size2 = detailsList.size();
                            for (int i2 = 0; i2 < size2; i2++) {
                                SkuDetails otherDetails = (SkuDetails) detailsList.get(i2);
                                if (!firstType.equals("play_pass_subs") && !otherDetails.b().equals("play_pass_subs") && !firstPackage.equals(otherDetails.c())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }
                        com.android.billingclient.api.d_2 flowParams = new com.android.billingclient.api.d_2();
                        flowParams.a = !((SkuDetails) detailsList.get(0)).c().isEmpty();
                        flowParams.b = null;
                        flowParams.d = null;
                        flowParams.c = null;
                        flowParams.e = 0;
                        flowParams.g = new ArrayList(detailsList);
                        flowParams.h = false;
                        flowParams.f = zzu.zzh();
                        com.android.billingclient.api.b_2 billingClient = (com.android.billingclient.api.b_2) billingClientManager.billingClient;
                        Activity activity = billingClientManager.activity;
                        BillingResult launchResult;
                        boolean launched = false;
                        launchFlow:
                        {
                            if (!billingClient.b()) {
                                launchResult = BillingResults.SERVICE_DISCONNECTED;
                                break launchFlow;
                            }
                            ArrayList skuList = new ArrayList();
                            skuList.addAll(flowParams.g);
                            List productDetailsList = flowParams.f;
                            SkuDetails firstSku = (SkuDetails) zzz.zza(skuList, null);
                            com.android.billingclient.api.c_2 firstProduct = (com.android.billingclient.api.c_2) zzz.zza(productDetailsList, null);
                            Objects.requireNonNull(firstSku);
                            String sku = firstSku.a();
                            String skuType = firstSku.b();
                            if (skuType.equals("subs") && !billingClient.h) {
                                zzb.zzn("BillingClient", "Current client doesn't support subscriptions.");
                                launchResult = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                                break launchFlow;
                            }
                            if ((flowParams.h || flowParams.b != null || flowParams.d != null || flowParams.e != 0 || flowParams.a) && !billingClient.j) {
                                zzb.zzn("BillingClient", "Current client doesn't support extra params for buy intent.");
                                launchResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                                break launchFlow;
                            }
                            if (skuList.size() > 1 && !billingClient.o) {
                                zzb.zzn("BillingClient", "Current client doesn't support multi-item purchases.");
                                launchResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                                break launchFlow;
                            }
                            if (!productDetailsList.isEmpty() && !billingClient.p) {
                                zzb.zzn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                launchResult = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                                break launchFlow;
                            }
                            boolean alternativeBilling = billingClient.r;
                            if (alternativeBilling && !billingClient.j) {
                                zzb.zzn("BillingClient", "Current client doesn't support alternative billing.");
                                launchResult = BillingResults.ALTERNATIVE_BILLING_NOT_SUPPORTED;
                                break launchFlow;
                            }
                            Handler handler;
                            Callable callable;
                            if (billingClient.j) {
                                Bundle bundle = zzb.zzf(flowParams, billingClient.k, billingClient.q, alternativeBilling, billingClient.b);
                                if (!skuList.isEmpty()) {
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                    ArrayList<String> offerIds = new ArrayList<>();
                                    ArrayList<Integer> offerTypes = new ArrayList<>();
                                    ArrayList<String> serializedDocIds = new ArrayList<>();
                                    boolean hasOfferIdToken = false;
                                    boolean hasOfferId = false;
                                    boolean hasOfferType = false;
                                    boolean hasSerializedDocId = false;
                                    for (SkuDetails details : (ArrayList<SkuDetails>) skuList) {
                                        if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                            skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                        }
                                        String offerIdToken = details.b.optString("offerIdToken");
                                        if (offerIdToken.isEmpty()) {
                                            offerIdToken = details.b.optString("offer_id_token");
                                        }
                                        String offerId = details.b.optString("offer_id");
                                        int offerType = details.b.optInt("offer_type");
                                        String serializedDocId = details.b.optString("serializedDocid");
                                        offerIdTokens.add(offerIdToken);
                                        hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                        offerIds.add(offerId);
                                        hasOfferId |= !TextUtils.isEmpty(offerId);
                                        offerTypes.add(Integer.valueOf(offerType));
                                        hasOfferType |= offerType != 0;
                                        hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                        serializedDocIds.add(serializedDocId);
                                    }
                                    if (!skuDetailsTokens.isEmpty()) {
                                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    if (hasOfferIdToken) {
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                    }
                                    if (hasOfferId) {
                                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                    }
                                    if (hasOfferType) {
                                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                    }
                                    if (hasSerializedDocId) {
                                        bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                    }
                                    if (skuList.size() > 1) {
                                        ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                        for (int i = 1; i < skuList.size(); i++) {
                                            additionalSkus.add(((SkuDetails) skuList.get(i)).a());
                                            additionalSkuTypes.add(((SkuDetails) skuList.get(i)).b());
                                        }
                                        bundle.putStringArrayList("additionalSkus", additionalSkus);
                                        bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                } else {
                                    ArrayList<String> additionalProducts = new ArrayList<>(productDetailsList.size() - 1);
                                    ArrayList<String> additionalProductTypes = new ArrayList<>(productDetailsList.size() - 1);
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                    if (productDetailsList.size() > 0) {
                                        com.android.billingclient.api.c_2 productParams = (com.android.billingclient.api.c_2) productDetailsList.get(0);
                                        throw null;
                                    }
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                    if (!skuDetailsTokens.isEmpty()) {
                                        bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    if (!additionalProducts.isEmpty()) {
                                        bundle.putStringArrayList("additionalSkus", additionalProducts);
                                        bundle.putStringArrayList("additionalSkuTypes", additionalProductTypes);
                                    }
                                }
                                if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.m) {
                                    launchResult = BillingResults.OFFER_TOKEN_NOT_SUPPORTED;
                                    break launchFlow;
                                }
                                boolean hasSkuPackageName;
                                if (!TextUtils.isEmpty(firstSku.c())) {
                                    bundle.putString("skuPackageName", firstSku.c());
                                    hasSkuPackageName = true;
                                } else {
                                    if (firstProduct != null) {
                                        throw null;
                                    }
                                    hasSkuPackageName = false;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("accountName", null);
                                }
                                Intent activityIntent = activity.getIntent();
                                if (activityIntent == null) {
                                    zzb.zzn("BillingClient", "Activity's intent is null.");
                                } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                    bundle.putString("proxyPackage", proxyPackage);
                                    try {
                                        String versionName = billingClient.e.getPackageManager()
                                                .getPackageInfo(proxyPackage, 0).versionName;
                                        bundle.putString("proxyPackageVersion", versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        bundle.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // version of the buy intent request
                                int flowVersion;
                                if (billingClient.p && !productDetailsList.isEmpty()) {
                                    flowVersion = 17;
                                } else if (billingClient.n && hasSkuPackageName) {
                                    flowVersion = 15;
                                } else if (billingClient.k) {
                                    flowVersion = 9;
                                } else {
                                    flowVersion = flowParams.h ? 7 : 6;
                                }
                                BuyIntentCallable buyIntentCallable = new BuyIntentCallable(billingClient, flowVersion, sku, skuType, flowParams, bundle);
                                handler = billingClient.c;
                                callable = buyIntentCallable;
                            } else {
                                SimpleBuyCallable simpleBuyCallable = new SimpleBuyCallable(billingClient, sku, skuType);
                                handler = billingClient.c;
                                callable = simpleBuyCallable;
                            }
                            Future future = billingClient.h(callable, 5000L, null, handler);
                            try {
                                Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCode = zzb.zzb(buyBundle, "BillingClient");
                                String debugMessage = zzb.zzj(buyBundle, "BillingClient");
                                if (responseCode != 0) {
                                    zzb.zzn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                    launchResult = new BillingResult();
                                    launchResult.a = responseCode;
                                    launchResult.b = debugMessage;
                                    break launchFlow;
                                }
                                Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                                buyIntent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                                activity.startActivity(buyIntent);
                            } catch (TimeoutException | CancellationException e) {
                                zzb.zzo("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                launchResult = BillingResults.SERVICE_TIMEOUT;
                                break launchFlow;
                            } catch (Exception e) {
                                zzb.zzo("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                launchResult = BillingResults.SERVICE_DISCONNECTED;
                                break launchFlow;
                            }
                            launchResult = BillingResults.OK;
                            launched = true;
                        }
                        // only a flow that could not be launched is reported to the client here
                        if (!launched) {
                            billingClient.e(launchResult);
                        }
                        Log.i("BillingClientManager", new StringBuilder(40).append("launchBillingFlow() ResponseCode : ").append(launchResult.a).toString());
                        return;
                    }
            case 1:
                DeferredValue deferredValue = (DeferredValue) target;
                Result result = (Result) payload;
                if (deferredValue.value != DeferredValue.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Callback callback;
                synchronized (deferredValue) {
                    callback = deferredValue.listener;
                    deferredValue.listener = null;
                    deferredValue.value = result;
                }
                Objects.requireNonNull(callback);
                return;
            default:
                Map.Entry entry = (Map.Entry) target;
                Event event = (Event) payload;
                ((EventHandler) entry.getKey()).handle(event);
        }
    }
}
