/*
 * Runs one-time in-app purchases through the Google Play Billing client. pay connects the client,
 * asks the server for the store product id, and recovers any unconsumed purchase of that product;
 * otherwise it loads product details, creates a server order and launches the billing flow.
 * Purchase results arrive in onPurchasesUpdated, are confirmed with the server, and are consumed
 * once the server returns 205. Every outcome goes through notifyPayResult, whose dialog countdown
 * finally calls the game callback and clears the paying flags. The billingClient,
 * mGoogleProductId, prePayInfos and the persisted "ispaying" flag carry state across these async
 * callbacks, and the flag keeps queryPreRecord idle while a payment runs.
 */
package com.velvonex.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.velvonex.googleiap.R;
import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.base.UserManager;
import com.velvonex.sdk.entity.GoogleRewardBean;
import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.entity.request.RequestEntity;
import com.velvonex.sdk.http.PayHttpData;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.pay.IPay;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.pay.utils.GooglePreRegister;
import com.velvonex.sdk.pay.utils.GoogleProductBean;
import com.velvonex.sdk.pay.utils.VelvonexPurchase;
import com.velvonex.sdk.pay.utils.ReGooglePay;
import com.velvonex.sdk.ui.dialog.base.DialogHelper;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;
import com.velvonex.sdk.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the billing client's purchase listener, so every purchase result from any
 * flow on this instance lands in onPurchasesUpdated.
 */
public class GooglePlayPay extends IPay implements PurchasesUpdatedListener {

    /**
     * Overwritten by pay and queryPreRecord and used for strings and dialogs. launchBillingFlow
     * casts it to Activity, so pay needs an Activity context; any other context throws there and
     * ends in a failure dialog.
     */
    private Context mContext;
    /**
     * Built lazily with the same settings in pay, getSkuDetails and queryPreRecord, and shared by
     * all of them. dispose ends and nulls it only when it is ready, and the next entry point
     * builds a new one.
     */
    private BillingClient billingClient;
    /**
     * Guards onPurchasesUpdated against handling more than one update per payment. It is set when
     * an update is accepted and cleared by the result dialog's countdown, by an OK update with no
     * purchases, or by the next pay call.
     */
    private boolean payIng;
    /**
     * Receives the final pay result only after the result dialog's countdown ends.
     * queryAllInventor also sends it code 321 with an owned product id.
     */
    private ApiCallBack<PayResult> gameApiCallback;
    /**
     * Maps a store product id to the payment parameters that requested it. Later steps only have a
     * product id from Google, so they recover the PayEntity here. It holds at most 5 entries and
     * evicts the least recently used, so a lookup can miss and end the flow with an error.
     */
    private LruCache<String, PayEntity> prePayInfos = new LruCache<>(5);
    /**
     * Game order ids that have reached launchBillingFlow. Entries are only ever added, so a given
     * game order id opens the billing screen at most once per instance.
     */
    private List<String> gameOrderIds = new ArrayList<>();
    /**
     * Store product id returned by the server for the current payment. It is used to match
     * unconsumed purchases and to query product details.
     */
    private String mGoogleProductId = "";

    /**
     * In-memory copy of the persisted "queryPayTime", so the 1.5-second filter in queryAllInventor
     * also holds across instances.
     */
    private long queryPayTime = 0;
    /**
     * Time of the last accepted onPurchasesUpdated. Updates arriving within 2000 ms of it are
     * dropped.
     */
    private long lockTime = 0;
    /**
     * Time of the last consume attempt. consumerGoods ignores calls made within 1500 ms of it.
     */
    private long consumeTime = 0;

    @Override
    public void pay(Context context, PayEntity payEntity, ApiCallBack<PayResult> gameApiCallback) {
        mContext = context;
        payIng = false;
        this.gameApiCallback = gameApiCallback;
        DialogHelper.showProgressDialog(context, R.string.jh_google_connect_process);
        initGooglePay(payEntity);
    }

    /**
     * Builds the client with pending purchases enabled. If the client is already connected, it
     * goes straight on to fetch the product id; otherwise it does so in the setup callback, which
     * reports code 202 on failure.
     */
    private void initGooglePay(final PayEntity payEntity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Marks a payment as in progress in persistent storage, so queryPreRecord
                        // returns early until the dialog countdown, an empty OK update or dispose
                        // clears it.
                        SPUtil.putBoolean("ispaying", true);
                        Log.d("GooglePlayPay startConnection success");
                        getGoogleProductId(payEntity);
                    } else {
                        Log.e("initGooglePay:" + billingResult.getResponseCode());
                        notifyPayResult(202,
                                mContext.getString(R.string.jh_googlepay_onBillingSetup,
                                        billingResult.getResponseCode()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Also fires if the connection drops later in the flow, which shows a failure
                    // dialog even mid-payment.
                    Log.e("GooglePlayPay onBillingServiceDisconnected");
                    notifyPayResult(202,
                            mContext.getString(R.string.jh_googlepay_disconnected));
                }
            });
        } else {
            SPUtil.putBoolean("ispaying", true);
            Log.d("GooglePlayPay startConnection success");
            getGoogleProductId(payEntity);
        }
    }

    /**
     * Asks the server which store product matches the payment. On code 0 it caches the PayEntity
     * under that id before checking for unconsumed purchases. Any other code shows the server's
     * text as a 202 failure.
     */
    private void getGoogleProductId(final PayEntity payEntity) {
        Log.d("getGoogleProductId");
        PayHttpData.getInstance().getPayChannelProductId(payEntity, new ApiCallBack<String>() {
            @Override
            public void onFinished(int resultCode, String result) {
                if (resultCode == 0) {
                    mGoogleProductId = result;
                    prePayInfos.put(mGoogleProductId, payEntity);
                    queryUnConsumed();
                } else {
                    notifyPayResult(202, result);
                }

            }
        });
    }

    /**
     * Checks owned in-app purchases before buying. An owned, unconsumed one-time product cannot be
     * bought again until it is consumed, so a leftover purchase of the same product is recovered
     * instead. Any exception from the query ends in a 202 failure.
     */
    private void queryUnConsumed() {
        Log.d("queryUnConsumed");
        try {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                            // Only the first product of each purchase is compared. A PURCHASED
                            // match is recovered and an UNSPECIFIED match fails. PENDING matches,
                            // non-OK results and empty lists all fall through to a normal
                            // purchase.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                                for (Purchase purchase : list) {
                                    if (purchase.getProducts().get(0).equals(mGoogleProductId)) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            Log.d("isAcknowledged:" + purchase.isAcknowledged());
                                            getRepairOrderInfo(purchase);
                                            return;
                                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
                                            return;
                                        }
                                    }
                                }
                            }

                            querySkuDetailsAsync();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("queryUnConsumed:" + e.getMessage());
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
        }
    }

    private void getRepairOrderInfo(final Purchase purchase) {
        DialogHelper.showProgressDialog(mContext, R.string.jh_remedy_order_process);
        if (purchase.getAccountIdentifiers() != null && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
            String jhOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            PayHttpData.getInstance().getRepairPayInfo(jhOrderId, new ApiCallBack<PayEntity>() {
                @Override
                public void onFinished(int resultCode, PayEntity result) {
                    if (resultCode == 0) {
                        // Hides the dialog before confirming. The confirm callback then either
                        // consumes the purchase or shows a failure.
                        DialogHelper.hideProgressDialog();
                        PayHttpData.getInstance().confirmOrder(result, com.velvonex.sdk.pay.utils.Base64.encodeGooglePurchase(purchase),
                                confirmApiCallback, true);
                    } else {
                        Log.d("未消耗补单，getRepairOrderInfo获取失败");
                        notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
                    }
                }
            });
        } else {
            purchaseCreateOrderId(purchase);
        }
    }

    /**
     * Creates a new server order for a purchase that carries no order id and confirms it. This
     * works only if the product's PayEntity is still in prePayInfos. Code 1 from the server is
     * passed through to the dialog and callback unchanged.
     */
    private void purchaseCreateOrderId(final Purchase purchase) {
        Log.d("createOrderId");
        final PayEntity payInfo = prePayInfos.get(purchase.getProducts().get(0));
        if (payInfo == null) {
            Log.e("通过商品id获取支付参数为空");
            notifyPayResult(202, mContext.getString(R.string.jh_unknown_error));
            return;
        }

        PayHttpData.getInstance().getOrderInfo(payInfo, new ApiCallBack<String>() {
            @Override
            public void onFinished(int resultCode, String result) {

                if (resultCode == 0) {
                    try {
                        payInfo.setJhOrderId(result);
                        PayHttpData.getInstance().confirmOrder(payInfo, com.velvonex.sdk.pay.utils.Base64.encodeGooglePurchase(purchase),
                                confirmApiCallback, false);
                    } catch (Exception e) {
                        notifyPayResult(202, e.getMessage());
                    }
                } else if (resultCode == 1) {
                    notifyPayResult(resultCode, result);
                }
            }
        });
    }

    /**
     * Looks up details for the single current product id; only the first returned entry is used.
     * On a non-OK or empty result, the localized error is shown with Google's debug message
     * appended.
     */
    private void querySkuDetailsAsync() {
        Log.d("querySkuDetailsAsync");
        QueryProductDetailsParams.Product skuDetails = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mGoogleProductId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(skuDetails)).build();

        // The client can be null here if dispose ran while the server call was pending, for
        // example from onDestroy.
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,
                                                     List<ProductDetails> productDetails) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && productDetails != null
                            && !productDetails.isEmpty()) {
                        getVelvonexOrderId(productDetails.get(0));
                    } else {
                        Log.d("querySkuDetailsAsync code:" + billingResult.getResponseCode());
                        notifyPayResult(202, mContext.getString(R.string.jh_product_id_error) + billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            Log.d("querySkuDetailsAsync error");
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_again));
        }
    }

    /**
     * Finds the cached PayEntity by the product id from the details, which equals
     * mGoogleProductId, and asks the server to create an order. The cached entity is changed in
     * place: it receives the offer's currency code and the new order id. A product without
     * one-time offer details throws there, and the exception message is shown as a 202 failure.
     */
    private void getVelvonexOrderId(final ProductDetails productDetails) {
        Log.d("getVelvonexOrderId");
        final PayEntity payInfo = prePayInfos.get(productDetails.getProductId());
        if (payInfo == null) {
            notifyPayResult(202, "payinfo is null");
            return;
        }
        PayHttpData.getInstance().getOrderInfo(payInfo, new ApiCallBack<String>() {
            @Override
            public void onFinished(int resultCode, String result) {
                if (resultCode == 0) {
                    try {
                        payInfo.setRealCurrencyCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        payInfo.setJhOrderId(result);
                        launchBillingFlow(productDetails, payInfo);
                    } catch (Exception e) {
                        notifyPayResult(202, e.getMessage());
                    }
                } else if (resultCode == 1) {
                    notifyPayResult(resultCode, result);
                }
            }
        });
    }

    /**
     * Opens the purchase screen unless this game order id was already launched. The user id goes
     * in as the account id and the server order id as the profile id, which
     * checkResponseOrderStatus and getRepairOrderInfo later read back. An OK code only means the
     * screen opened; it sends the pay-request event, and the outcome arrives in
     * onPurchasesUpdated.
     */
    public void launchBillingFlow(ProductDetails productDetails,
                                  PayEntity payInfo) {
        Log.d("launchBillingFlow");
        try {
            // For a repeated game order id, this returns before the progress dialog is hidden and
            // before any result is reported.
            if (checkGameOrderId(payInfo.getGameOrderId()))
                return;
            DialogHelper.hideProgressDialog();
            Log.d("launchBillingFlow getVelvonexOrderId:" + payInfo.getJhOrderId());
            Log.d("launchBillingFlow getVelvonexProductId:" + payInfo.getProductId());

            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(UserManager.newInstance().getUser().getUserId())
                    .setObfuscatedProfileId(payInfo.getJhOrderId())
                    .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                    .build();

            int responseCode = billingClient.launchBillingFlow((Activity) mContext,
                    billingFlowParams).getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                notifyPayResult(202, "launchBillingFlow error:" + responseCode);
            } else {
                ObserverManager.getInstance().notifyObservers(
                        AfActionUtils.getInstance().onClientPayRequest(payInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("launchBillingFlow:" + e.getMessage());
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_again));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {

        // An update is accepted only when none is being handled and 2000 ms have passed since the
        // last accepted one. Example: accepted at t=0, then another at t=1500 is dropped because
        // 1500 < 2000. One at t=2500 is still dropped while payIng stays true until the result
        // dialog's countdown ends.
        if (System.currentTimeMillis() - lockTime < 2000 || payIng) {
            Log.d("lockTime out");
            return;
        }
        // Set before dispatching, so duplicate callbacks for the same payment are ignored until
        // MyCountdownListener clears it.
        payIng = true;
        lockTime = System.currentTimeMillis();
        Log.d("onPurchasesUpdated:" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                // Only the first purchase in the update is handled.
                checkResponseOrderStatus(purchases.get(0));
            } else {
                // An OK update with no purchases clears both flags directly, without a dialog or a
                // game callback.
                payIng = false;
                SPUtil.putBoolean("ispaying", false);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel is reported as 201 with analytics status 2. Every other error code falls to
            // the next branch as 202 with status 0.
            notifyPayResult(201, mContext.getString(R.string.jh_pay_cancel));
            ObserverManager.getInstance().notifyObservers(
                    AfActionUtils.getInstance().onClientPayFinish(1, "",
                            2, mContext.getString(R.string.jh_pay_cancel)));
        } else {
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
            ObserverManager.getInstance().notifyObservers(
                    AfActionUtils.getInstance().onClientPayFinish(1, "",
                            0, mContext.getString(R.string.jh_pay_fail)));
        }
    }

    /**
     * @des 检查订单状态
     */
    private synchronized void checkResponseOrderStatus(final Purchase purchase) {
        try {
            // PENDING shows code 213 and leaves the purchase untouched. PURCHASED sends a finish
            // event with the order id, fetches that order from the server and confirms it. Any
            // other state fails. The method is synchronized, but the server callback runs after it
            // has returned.
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PENDING:
                    notifyPayResult(213, mContext.getString(R.string.jh_pay_pending));
                    break;

                case Purchase.PurchaseState.PURCHASED:
                    DialogHelper.showProgressDialog(mContext, R.string.jh_confirm_order_process);
                    // A purchase not started with a profile id has no account identifiers or
                    // profile id. That throws here, and the catch below reports it as a failure
                    // tip.
                    final String jhOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                    ObserverManager.getInstance().notifyObservers(
                            AfActionUtils.getInstance().onClientPayFinish(1, jhOrderId,
                                    1, ""));
                    PayHttpData.getInstance().getRepairPayInfo(jhOrderId, new ApiCallBack<PayEntity>() {
                        @Override
                        public void onFinished(int resultCode, PayEntity result) {
                            if (resultCode == 0) {
                                PayHttpData.getInstance().confirmOrder(result, com.velvonex.sdk.pay.utils.Base64.encodeGooglePurchase(purchase),
                                        confirmApiCallback, false);
                            } else {
                                notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_tip));
                            }
                        }
                    });
                    break;

                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                default:
                    ObserverManager.getInstance().notifyObservers(
                            AfActionUtils.getInstance().onClientPayFinish(1, "",
                                    0, mContext.getString(R.string.jh_pay_fail)));
                    notifyPayResult(202, mContext.getString(R.string.jh_pay_fail));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObserverManager.getInstance().notifyObservers(
                    AfActionUtils.getInstance().onClientPayFinish(1, "",
                            0, mContext.getString(R.string.jh_pay_fail)));
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_tip));
        }
    }

    /**
     * Shared by all three confirm paths. On 205, the returned channel data is decoded from
     * URL-safe, unwrapped Base64 into JSON, parsed as a VelvonexPurchase, and its token is consumed.
     * On 206, a failure tip is shown. Other codes are not handled here.
     */
    private ApiCallBack<RequestEntity> confirmApiCallback = new ApiCallBack<RequestEntity>() {
        @Override
        public void onFinished(int resultCode, RequestEntity result) {
            switch (resultCode) {
                case 205:  //验证成功, 开始消耗
                    final String channelData =
                            result.getChannelProduct().getChannelData();
                    final VelvonexPurchase velvonexPurchase =
                            new Gson().fromJson(new
                                            String(Base64.decode(channelData.getBytes(),
                                    Base64.URL_SAFE | Base64.NO_WRAP)),
                                    VelvonexPurchase.class);
                    consumerGoods(velvonexPurchase, result.getPayEntity());
                    break;

                case 206:
                    notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_tip));
                    break;
            }
        }
    };

    /**
     * Consumes the confirmed purchase so the product can be bought again. A call within 1500 ms of
     * the previous one returns silently. Example: confirms at t=0 and t=1000 both reach here, and
     * the second is dropped because 1000 < 1500.
     */
    private void consumerGoods(final VelvonexPurchase velvonexPurchase, final PayEntity payInfo) {
        if (System.currentTimeMillis() - consumeTime < 1500) {
            Log.d("consumer time out");
            return;
        }
        consumeTime = System.currentTimeMillis();
        Log.d("consumerGoods");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(velvonexPurchase.getPurchaseToken())
                        .build();
        if (billingClient != null) {
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    Log.d("consumerGoods onConsumeResponse, getResponseCode is " +
                            billingResult.getResponseCode());
                    // Success reports code 200 to the dialog and notifies PayManager's observers
                    // with the payment's PayEntity. A failure shows Google's debug message as code
                    // 202.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        notifyPayResult(200, "");
                        Log.e("velvonexPurchase.getObfuscatedProfileId()：" + velvonexPurchase.getObfuscatedProfileId());
                        Log.e("velvonexPurchase.getObfuscatedAccountId()：" + velvonexPurchase.getObfuscatedAccountId());
                        PayManager.getInstance().notifyObserverPaySuccess(payInfo);
                    } else {
                        notifyPayResult(202, billingResult.getDebugMessage());
                    }
                }
            });
        } else {
            notifyPayResult(202, mContext.getString(R.string.jh_pay_fail_tip));
        }
    }

    /**
     * Used by queryPreRecord. It reports the first product of the first PURCHASED in-app purchase
     * to the game with code 321 and leaves the connection open. If there is none, or the query
     * throws, it disposes the client and clears the paying flag.
     */
    private void queryAllInventor() {
        try {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                                for (Purchase p : list) {
                                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        String sku = p.getSkus().get(0);
                                        // The throttle time is read from persistent storage, so it
                                        // spans instances and restarts. Example: a report at
                                        // t=10000 stores 10000; a query at t=11000 returns without
                                        // reporting or disposing, because 1000 < 1500.
                                        queryPayTime = SPUtil.getLong("queryPayTime");
                                        Log.d("onQueryInventoryFinished" + (System.currentTimeMillis() - queryPayTime));
                                        //极速点击时过滤
                                        if (System.currentTimeMillis() - queryPayTime < 1500) {
                                            Log.d("twice click last than 1.5 second");
                                            return;
                                        }
                                        queryPayTime = System.currentTimeMillis();
                                        SPUtil.putLong("queryPayTime", queryPayTime);
                                        Log.d("GooglePlayPay queryAllInventor hasPurchase－－－" + sku);
                                        gameApiCallback.onFinished(321, new PayResult(sku));
                                        return;
                                    }
                                }
                            }
                            dispose();
                        }
                    });
            Log.d("GooglePlayPay queryAllInventor hasPurchase 0");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GooglePlayPay queryAllInventor error, " + e.getMessage());
            dispose();
        }
    }

    /**
     * Always starts a new connection and ends through callSkuDetailsResultBack, which disposes the
     * shared client. Each returned product becomes a JSONObject parsed from
     * GoogleProductBean.toString(), keyed by product id. Code 0 comes with the map; code 1 comes
     * with an empty map on empty input, setup failure, disconnect or any exception.
     */
    @Override
    public void getSkuDetails(final Context context, final List<String> skuIds, final ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // A null or empty id list returns code 1 without connecting.
        if (skuIds != null && !skuIds.isEmpty()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("GooglePlayPay initGooglePay onIabSetupFinished success");
                        try {
                            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
                            for (String skuId : skuIds) {
                                skuList.add(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build());
                            }
                            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
                            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetails) {
                                    try {

                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && productDetails != null
                                                && !productDetails.isEmpty()) {
                                            Log.d("getSkuDetails is OK " + productDetails.size());
                                            Map<String, JSONObject> infoMap = new HashMap<>();
                                            for (ProductDetails product : productDetails) {
                                                String sku = product.getProductId();
                                                GoogleProductBean googleProductBean = new GoogleProductBean();
                                                googleProductBean.setProductId(product.getProductId());
                                                googleProductBean.setProductDesc(product.getDescription());
                                                googleProductBean.setProductName(product.getName());
                                                googleProductBean.setProductType(product.getProductType());
                                                googleProductBean.setTitle(product.getTitle());
                                                // A currency code inside the formatted price is
                                                // swapped for its symbol for four currencies.
                                                // Example: "RUB 75.00" becomes "₽ 75.00", while
                                                // other prices pass through unchanged. A product
                                                // without one-time offer details throws here and
                                                // fails the whole list with code 1.
                                                String price = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                                if (!TextUtils.isEmpty(price) && price.contains("RUB")) {
                                                    price = price.replace("RUB", "₽");
                                                }
                                                if (!TextUtils.isEmpty(price) && price.contains("VND")) {
                                                    price = price.replace("VND", "₫");
                                                }
                                                if (!TextUtils.isEmpty(price) && price.contains("THB")) {
                                                    price = price.replace("THB", "฿");
                                                }
                                                if (!TextUtils.isEmpty(price) && price.contains("SGD")) {
                                                    price = price.replace("SGD", "S$");
                                                }
                                                googleProductBean.setPrice(price);
                                                googleProductBean.setPriceCurrencyCode(product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                                Log.d("getSkuDetails:" + googleProductBean.toString());
                                                // Duplicate product ids overwrite earlier entries in
                                                // the map.
                                                infoMap.put(sku, new JSONObject(googleProductBean.toString()));
                                            }

                                            callSkuDetailsResultBack(0, infoMap, apiCallBack);
                                        } else {
                                            Log.d("getSkuDetails is 0");
                                            callSkuDetailsResultBack(1, null, apiCallBack);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("querySkuDetailsAsync is error " + e.getMessage());
                                        callSkuDetailsResultBack(1, null, apiCallBack);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("querySkuDetailsAsync is error " + e.getMessage());
                            callSkuDetailsResultBack(1, null, apiCallBack);
                        }
                    } else {
                        callSkuDetailsResultBack(1, null, apiCallBack);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
                    callSkuDetailsResultBack(1, null, apiCallBack);
                }
            });
        } else {
            callSkuDetailsResultBack(1, null, apiCallBack);
        }
    }


    @Override
    public void queryPreRecord(Context context, ApiCallBack<PayResult> apiCallBack) {
        mContext = context;
        Log.d("queryPreRecord");
        if (SPUtil.getBoolean("ispaying")) {
            Log.d("GooglePlayPay is isPaying");
            return;
        }
        this.gameApiCallback = apiCallBack;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAllInventor();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("GooglePlayPay initGooglePay onIabSetupFinished error，onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void queryPreRegister(ApiCallBack<GoogleRewardBean> apiCallBack) {
        GooglePreRegister.getInstance().preRegister(apiCallBack);
    }

    /**
     * Always clears the paying flag, but only ends and nulls a client that is ready. A client that
     * is not ready stays referenced and is reused by the next entry point.
     */
    private void dispose() {
        SPUtil.putBoolean("ispaying", false);
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Posts to the main thread because it is called from billing and HTTP callbacks. The game
     * callback is not called here; the result dialog's countdown listener calls it when the
     * countdown finishes.
     */
    private void notifyPayResult(final int resultCode, final String msg) {
        ThreadPoolUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.hideProgressDialog();
                MyCountdownListener countdownListener =
                        new MyCountdownListener(resultCode, new PayResult(msg));
                DialogHelper.showPayResultDialog(mContext,
                        resultCode, msg, countdownListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        dispose();
    }

    /**
     * Holds one result until its dialog's countdown ends. It then delivers the result to the
     * stored game callback and clears both paying flags, so the next purchase update and
     * queryPreRecord can proceed.
     */
    private class MyCountdownListener implements
            DialogHelper.CountdownListener {

        private int statusCode;
        private PayResult payResult;

        public MyCountdownListener(int statusCode, PayResult payResult) {
            this.statusCode = statusCode;
            this.payResult = payResult;
        }

        @Override
        public void onFinished() {
            gameApiCallback.onFinished(statusCode, payResult);
            payIng = false;
            SPUtil.putBoolean("ispaying", false);
        }
    }

    /**
     * Disposes before answering, so the connection is already closed when the callback runs. A
     * null map is replaced with an empty one, so callers never receive null.
     */
    private void callSkuDetailsResultBack(int result_code, Map<String, JSONObject> infoMap, ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        dispose();
        if (infoMap == null) {
            infoMap = new HashMap<>();
        }
        apiCallBack.onFinished(result_code, infoMap);
    }

    /**
     * Returns true for a game order id seen before; otherwise it records the id and returns false.
     * Example: ids "A", "B", "A" give false, false, true.
     */
    private boolean checkGameOrderId(String gameOrderId) {
        if (gameOrderIds.contains(gameOrderId)) {
            Log.e("研发订单重复，只启动最后点击的支付");
            return true;
        } else {
            gameOrderIds.add(gameOrderId);
            return false;
        }
    }

    @Override
    public void rePay() {
        ReGooglePay.getInstance().rePay();
    }
}
