/*
 * Connects a game activity to Google Sign-In and Play Billing through one shared instance. Init
 * must run first: it builds the billing client with this object as its purchase listener, builds
 * the sign-in client and starts a billing connection. A purchase runs Pay, then startConnect if
 * needed, then querySkuDetailsAsync and launchBillingFlow. Play answers in onPurchasesUpdated,
 * which hands each purchased item to StampPurchase; that method records it in purMap and purList
 * and reports it to the pay interface, and ActConSumStampPurchase later consumes it by token and
 * drops those records. CheckPay and CheckDetailedList look up existing purchases and product
 * prices, while Login and onActivityResult report sign-in as JSON through the login interface.
 */
package com.galvator.xq.abroad.agf.way;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.R;
import com.galvator.xq.abroad.agf.GameActivity;
import com.galvator.xq.abroad.agf.Utils;
import com.galvator.xq.abroad.agf.listener.InnerTranInterface;
import com.galvator.xq.abroad.agf.listener.LoginInterface;
import com.galvator.xq.abroad.agf.listener.MyGooglCheckDetailInterface;
import com.galvator.xq.abroad.agf.listener.PayInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init registers this object as the billing client's listener, so every purchase-flow outcome
 * arrives in onPurchasesUpdated, not at the caller of Pay.
 */
public class MyGoogle implements PurchasesUpdatedListener {
    /**
     * Static, so it is shared by all instances. Together with GameActivity.IsDebug it decides
     * whether GLog writes anything. Only SetDebug sets it, and nothing clears it.
     */
    static boolean isDebug = false;

    /**
     * Request code attached to the sign-in intent. onActivityResult handles only results that come
     * back with this same code.
     */
    private final int RC_SIGN_IN = 19999;
    /**
     * Set only by Init. Every sign-in call and billing-flow launch uses it, so Init must run
     * before any of them.
     */
    Activity pActivity;
    LoginInterface mLoginInterface;
    PayInterface mPayInterface;
    MyGooglCheckDetailInterface checkDetailInterface;
    /**
     * Created on the first getInstance call with the default constructor, so all working state
     * comes from Init and the setters.
     */
    private static MyGoogle __instance__ = null;

    GoogleSignInClient mGoogleSignInClient;
    BillingClient mBillingclient;
    /**
     * True while a CheckDetailedList query is in flight. A second call during that time returns
     * without querying and without any callback.
     */
    boolean isCheck = false;

    /**
     * Purchased items keyed by purchase token. StampPurchase fills it, and StampPurchase
     * (non-purchased state) and ActConSumStampPurchase empty it. The key check stops a token that
     * is reported again from getting a second purList entry.
     */
    HashMap<String,Purchase> purMap = new HashMap<>();

    /**
     * Creates the instance lazily, so the first caller gets a fresh object whose fields stay unset
     * until Init runs.
     */
    public static MyGoogle getInstance() {
        if (__instance__ == null) {
            __instance__ = new MyGoogle();
        }
        return __instance__;
    }

    /************************************************ 外部调用函数 **********************************************************/
    public void Init(Activity _act) {
        // Kept for later calls: sign-in lookups, startActivityForResult and launchBillingFlow all
        // need this activity.
        pActivity = _act;

        // Passing this as listener sends purchase results to onPurchasesUpdated. Pending purchases
        // are enabled, and only the PURCHASED state is acted on elsewhere.
        mBillingclient = BillingClient.newBuilder(pActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Requesting an ID token for the server client id from resources is what makes
        // account.getIdToken non-null. showAccount forwards that token, and requestId supplies the
        // uid.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(pActivity.getString(R.string.server_client_id))
                .requestId().build();

        mGoogleSignInClient = GoogleSignIn.getClient(pActivity, gso);
        // 尝试连接
        startConnect(null);
    }
    // 切换 测试模式
    public void SetDebug(){
        // Only turns logging on. Billing and sign-in behave the same either way.
        isDebug = true;
    }

    /**
     * Ends the billing connection. isReady then reports false.
     */
    public void Close() {
        if(mBillingclient != null)
            mBillingclient.endConnection();
    }
    /**
     * Each setter returns this, so calls can chain, e.g.
     * getInstance().SetLoginInterface(a).SetInAppInterface(b).
     */
    public MyGoogle SetLoginInterface(LoginInterface mLoginInterface) {
        this.mLoginInterface = mLoginInterface;
        return this;
    }
    public MyGoogle SetInAppInterface(PayInterface mInAppInterface) {
        this.mPayInterface = mInAppInterface;
        return this;
    }
    public MyGoogle SetCheckDetailListListener(MyGooglCheckDetailInterface call){
        this.checkDetailInterface = call;
        return this;
    }
    /**
     * False before Init (client still null) and whenever the billing service is not connected.
     * Every billing entry point checks it first.
     */
    public boolean isReady(){
        return mBillingclient != null && mBillingclient.isReady();
    }
    /**
     * Counts any cached account, even an expired one. Login, by contrast, also checks isExpired
     * before using it.
     */
    public boolean IsLogin(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(pActivity);

        // 是否当前登录
        if (account != null)
            return true;
        return false;
    }
    /**
     * The cached-account shortcut reports success with no UI. Otherwise the sign-in intent is
     * started, and its result reaches this class only when the activity forwards it to
     * onActivityResult.
     */
    public void Login() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(pActivity);

        // 是否当前登录
        if (account != null && !account.isExpired()) {
            // showAccount returns false when the cached ID token is null or shorter than 100
            // characters. In that case the method goes on to interactive sign-in.
            boolean ok = showAccount(account, "DIRECT");
            if (ok)
                return;
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();

        pActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only logs when sign-out completes. The login interface is not told.
     */
    public void LogOff() {
        mGoogleSignInClient.signOut().addOnCompleteListener(pActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                GLog("注销 google 登录");
            }
        });
    }
    // 检查商品列表
    public void CheckDetailedList(final String itemListStr){
        // Takes comma-separated product ids, e.g. "a,b" becomes two ids. Nothing is trimmed, so a
        // space after a comma stays part of the id. When not ready or already checking, it returns
        // with no callback.
        if (!isReady()) {
            GLog(" ---CheckDetailedList 检查商品列表 - 还没准备好！");
            return;
        }
        if (isCheck) {
            GLog(" ---CheckDetailedList 检查商品列表 - 正在检查中！");
            return;
        }
        // Set before the async query starts, so overlapping calls are dropped until the response
        // arrives.
        isCheck = true;

        GLog(" ---CheckDetailedList 检查商品列表 :" + itemListStr);
        // String.split never returns an empty array here: an empty input yields one empty id, "".
        List<String> skuList = Arrays.asList(itemListStr.split(","));
        for (int i=0; i <skuList.size();i++) {
            String sku =  skuList.get(i);
            GLog(" ---CheckDetailedList 商品 :" + sku);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP type, so only one-time products are looked up, not subscriptions.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingclient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Cleared as soon as any response arrives, success or failure, so the next
                        // CheckDetailedList can run.
                        isCheck = false;

                        // A null list counts as 0. With a non-OK code, count still reflects the
                        // list size even though no items are added.
                        int count = 0;
                        if (skuDetailsList != null)
                            count = skuDetailsList.size();

                        int code = billingResult.getResponseCode();

                        // Result shape:
                        // {"count":n,"items":[{"productId":..,"productPrice":..}],"code":c}. For
                        // two products found with OK this gives count 2 and two items.
                        JSONObject detailedJson = new JSONObject();
                        try {
                            detailedJson.put("count", count);
                            JSONArray detailedArray = new JSONArray();
                            detailedJson.put("items", detailedArray);

                            if (code == BillingClient.BillingResponseCode.OK && count > 0) {
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails item = skuDetailsList.get(i);
                                    
                                    String productId = item.getSku(); //产品Id
                                    // The original price, as the formatted string that
                                    // getOriginalPrice returns.
                                    String productPrice = item.getOriginalPrice(); //产品的价格

                                    JSONObject itemJson = new JSONObject();
                                    itemJson.put("productId", productId);
                                    itemJson.put("productPrice", productPrice);

                                    detailedArray.put(itemJson);
                                }
                            }

                            detailedJson.put("code", code);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            // On a JSON failure the code is replaced with 100. That is not OK, so
                            // the listener receives an empty string instead of partial JSON.
                            code = 100;

                            try {
                                detailedJson.put("code", 100);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        String detailListJsonStr = detailedJson.toString();

                        GLog(" ---CheckDetailedList code:" + code + " - " +
                                billingResult.getDebugMessage());

                        GLog(" ---CheckDetailedList detailListJsonStr:" + detailListJsonStr);

                        // The listener gets the full JSON only for OK, and that includes an OK
                        // with zero items (count 0, empty array). Every other code sends an empty
                        // string.
                        if (code == BillingClient.BillingResponseCode.OK) {
                            if (checkDetailInterface != null) {
                                checkDetailInterface.onDetailsCall(detailListJsonStr);
                            }
                        }else{
                            // no data
                            if (checkDetailInterface != null)
                                checkDetailInterface.onDetailsCall("");
                        }
                     }
                });
    }

    // 检查支付结果
    public void CheckPay(String item, InnerTranInterface innerCall){
        // Searches only the in-memory purList that StampPurchase fills, and the first entry with
        // that product id wins. When found, StampPurchase reports it to the pay interface again
        // and innerCall is not invoked. When not found, innerCall gets 0.
        UNPurchase unp = null;
        for (int i =0; i<purList.size(); i++){
            if (purList.get(i).productId.equals(item)) {
                unp = purList.get(i);
                break;
            }
        }

        if (unp != null){
            StampPurchase(unp.pur);
        }else{
            if (innerCall != null)
                innerCall.onTranCall(0);
        }
    }
    // 检查支付 - 输入 json 字符串，含 productId
    public void CheckPay(final String data) {
        // Expects JSON such as {"productId":"p1"}. If parsing fails, productIdStr stays "" and the
        // purchase query still runs, matching only purchases whose parsed id is also "".
        JSONObject dataJson;
        String productIdStr = "";
        try {
            dataJson = new JSONObject(data);
            productIdStr = dataJson.getString("productId"); // 商品Id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 尝试连接
        if (!isReady()) {
            // Copied into an effectively final local so the anonymous listener can capture it.
            String finalProductIdStr = productIdStr;
            // Connects first when needed. Only an OK setup goes on to the query. A failed setup,
            // or the disconnect callback's -1000, reports code 1 with an empty string.
            startConnect(new InnerTranInterface() {
                @Override
                public void onTranCall(int trancode) {
                    if (trancode == BillingClient.BillingResponseCode.OK) {
                        connectQueryPurchases(data, finalProductIdStr);
                    }else{
                        if (mPayInterface != null)
                            mPayInterface.onPayFinish(1,"");
                    }
                }
            });
        }else{
            // Already connected, so the owned-purchase query starts right away.
            connectQueryPurchases(data, productIdStr);
        }
    }
    //         第二步
    public void Pay(final String cpOrder, final String productId) {
        // 尝试连接
        if (!isReady()) {
            // Same connect-then-continue pattern as CheckPay. cpOrder is carried through so it can
            // be embedded in the purchase's account id.
            startConnect(new InnerTranInterface() {
                @Override
                public void onTranCall(int trancode) {
                    if (trancode == BillingClient.BillingResponseCode.OK) {
                        // Runs only after a successful setup. Any other setup result goes to the
                        // failure branch below.
                        querySkuDetailsAsync(cpOrder, productId);
                    }else{
                         if (mPayInterface != null)
                            mPayInterface.onPayFinish(1,"");
                    }
                }
            });
        }else{
            // Already ready, so product details are requested directly.
            querySkuDetailsAsync(cpOrder, productId);
        }
    }
    /************************************************ 内部函数 **********************************************************/
    void GLog(String msg) {

        // Logs when either this class's static flag or GameActivity.IsDebug is set.
        if (isDebug || GameActivity.IsDebug)
            Utils.Log( " MyGoogle " + msg);
    }
    //         第一步 尝试链接
    void startConnect(final InnerTranInterface tran) {
        // Returns without calling tran when already connected. For that reason every caller that
        // passes a callback checks isReady itself and calls the next step directly.
        if (isReady())
            return;
        // Connection is async. Exactly which of the two callbacks below runs decides what tran
        // receives.
        mBillingclient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                GLog(" ---onBillingServiceDisconnected");

                if (tran != null){
                    // -1000 is not OK, so callers take their failure branch (pay code 1).
                    tran.onTranCall(-1000);
                }

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                GLog("---onBillingSetupFinished " + billingResult.getDebugMessage()
                        + " - " + billingResult.getResponseCode());
                int code = billingResult.getResponseCode();
                if (tran != null){
                    // Passes the raw setup code through. Callers continue only on OK.
                    tran.onTranCall(code);
                }
            }
        });
    }

    //第三步 查询需要购买的item  购买第一步
    void querySkuDetailsAsync(final String cpOrder,final String productId){
        // Checks again because this is also the continuation of a connect callback. Not ready here
        // means pay code 1 and no query.
        if (!isReady()){
            GLog("请求商品清单 - 还没有准备好 " );
            if (mPayInterface != null)
                mPayInterface.onPayFinish(1,"");
            return;
        }
        GLog("请求商品清单 - SkuDetailsParams ");
        // Queries the single product being bought.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingclient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            if (skuDetailsList.size() > 0){
                                GLog("商品清单 - OK : " + skuDetailsList.size());
                                // Every returned entry is logged, but only the one whose sku
                                // equals productId starts a purchase. If none matches, no pay
                                // callback is sent.
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails item = skuDetailsList.get(i);
                                    GLog("商品 - getSku " + item.getSku());
                                    GLog("商品 - getType " + item.getType());
                                    GLog("商品 - getPrice " + item.getPrice());
                                    GLog("商品 - getTitle " + item.getTitle());
                                    GLog("商品 - getIconUrl " + item.getIconUrl());
                                    GLog("商品 - getDescription " + item.getDescription());
                                    GLog("商品 - getOriginalJson " + item.getOriginalJson());
                                    GLog("商品 - getOriginalPrice " + item.getOriginalPrice());
                                    GLog("商品 - getFreeTrialPeriod " + item.getFreeTrialPeriod());
                                    GLog("商品 - getIntroductoryPrice " + item.getIntroductoryPrice());
                                    GLog("商品 - getPriceCurrencyCode " + item.getPriceCurrencyCode());
                                    GLog("商品 - getPriceAmountMicros " + item.getPriceAmountMicros());
                                    GLog("商品 - getSubscriptionPeriod " + item.getSubscriptionPeriod());
                                    GLog("商品 - getIntroductoryPricePeriod " + item.getIntroductoryPricePeriod());
                                    GLog("商品 - getIntroductoryPriceCycles " + item.getIntroductoryPriceCycles());
                                    GLog("商品 - getOriginalPriceAmountMicros " + item.getOriginalPriceAmountMicros());
                                    GLog("商品 - getIntroductoryPriceAmountMicros " + item.getIntroductoryPriceAmountMicros());
                                    GLog("商品 - zza " + item.zza());
                                    GLog("商品 - zzc " + item.zzc());
                                    GLog("商品 - zzd " + item.zzd());
                                    GLog("商品 -----------------------  ");

                                    if (item.getSku().equals(productId)) {
                                        String priceCur = item.getPriceCurrencyCode(); //货币代码
                                        long priceMi = item.getPriceAmountMicros(); //item价格
                                        // Packs currency, price in micros and the caller's order
                                        // into one string, e.g. USD, 990000, "o1" gives
                                        // {"c":"USD","m":990000,"o":"o1"}. This string travels
                                        // with the purchase as its account id and is read back in
                                        // onPurchasesUpdated and StampPurchase.
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("c", priceCur);
                                            json.put("m", priceMi);
                                            json.put("o", cpOrder);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        String cod = json.toString();
                                        launchBillingFlow(item, cod);
                                    }
                                }
                            }else {
                                // size = 0
                                GLog("商品清单List " + skuDetailsList.size() );

                                // OK but no products found for the id, so pay code 1.
                                if (mPayInterface != null)
                                    mPayInterface.onPayFinish(1,"");
                            }
                        }else {
                            // A failed product query also ends as pay code 1.
                            if (mPayInterface != null)
                                mPayInterface.onPayFinish(1,"");

                            GLog(" code : " +billingResult.getResponseCode() + " message : "+billingResult.getDebugMessage() );
                        }
                    }
                });
    }
    //第四步 发起购买请求
    void launchBillingFlow(final SkuDetails item,final String cpOrder){
        // The JSON string from querySkuDetailsAsync is stored as the purchase's account id, which
        // is why getAccountIdentifiers later returns it.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item)
                .setObfuscatedAccountId(cpOrder)
                .build();
        // Returns once the purchase UI is started or refused. The purchase outcome itself arrives
        // later in onPurchasesUpdated.
        BillingResult result = mBillingclient.launchBillingFlow(pActivity,flowParams);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK){
            GLog("发起购买请求 成功 !");
        }else {
            // Only a launch failure is reported here, as code 1. A successful launch reports
            // nothing until Play calls back.
            if (mPayInterface != null)
                mPayInterface.onPayFinish(1,"");

            GLog("发起购买请求 失败 code : " +result.getResponseCode() + " message : "+result.getDebugMessage() );
        }
    }
    //第五步 标记采购对象
    void StampPurchase(final Purchase purchase) {

        // A purchase in PURCHASED state is recorded once per token and reported as code 0 with
        // token JSON, repeating the report even for a known token. Any other state (e.g. pending)
        // removes that token's records and reports code 4 with the bare token.
        int state = purchase.getPurchaseState();
        String token = purchase.getPurchaseToken();

        GLog("标记采购对象 purState : " + state + " purchaseToken : " + token);

        // 标记采购对象
        if (state == Purchase.PurchaseState.PURCHASED) {
            // 存入map中
            if (!purMap.containsKey(token)) {
                // The map check keeps purMap and purList at one entry per token, even when the
                // same purchase comes in again from queryPurchases or CheckPay.
                purMap.put(token, purchase);

                // 存入list中, CheckPay(item, innerCall) searches it by product id
                UNPurchase unp = new UNPurchase();
                unp.token = token;
                try {
                    // Product id is read from the purchase's original JSON. On failure it becomes
                    // "", so only a lookup for an empty id would find this entry.
                    unp.productId = new JSONObject(purchase.getOriginalJson()).getString("productId"); // 商品Id
                } catch (JSONException e) {
                    e.printStackTrace();
                    unp.productId = "";
                }
                unp.pur = purchase;
                purList.add(unp);
            }

            // Example result:
            // {"purchaseToken":"t1","cod":"{\"c\":\"USD\",\"m\":990000,\"o\":\"o1\"}"}. The cod
            // value is the account-id string from launchBillingFlow, nested as text.
            JSONObject gotoken = new JSONObject();
            try {
                gotoken.put("purchaseToken", purchase.getPurchaseToken());
                gotoken.put("cod", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            }catch (JSONException e) {
                e.printStackTrace();
            }
            String cod = gotoken.toString();
            GLog("标记采购对象 加入map ：" + cod);

            if (mPayInterface != null) {
                mPayInterface.onPayFinish(0, cod);
            }
        }else {

            // Matching uses the Purchase object stored under this token, so the purList entry
            // added with it is the one removed.
            if (purMap.containsKey(token)) {
                Purchase pur = purMap.get(token);

                // list中去掉 item
                for (int i = 0; i < purList.size(); i++) {
                    if (purList.get(i).pur.equals(pur)) {
                        purList.remove(i);
                        break;
                    }
                }

                purMap.remove(token);
            }

            if (mPayInterface != null) {
                // Code 4 here carries the token alone, not the JSON used for code 0.
                mPayInterface.onPayFinish(4, token);
            }
        }
    }
    // 交易完成 - 按 purchaseToken 消耗，清除已购买记录
    public void ActConSumStampPurchase(String token){
        // Drops the local records for the token before consuming, whether or not the token was
        // known. The consume request is sent either way. In the callback, ERROR reports code 2
        // with a message, and every other response code reports code 4 with the token. Once
        // consumed, Play lets the same item be bought again.
        GLog("消耗 - 标记采购对象 purchaseToken : " + token);
        if (purMap.containsKey(token)) {
            Purchase pur = purMap.get(token);

            // list中去掉 item
            for (int i = 0; i < purList.size(); i++) {
                if (purList.get(i).pur.equals(pur)) {
                    purList.remove(i);
                    break;
                }
            }

            purMap.remove(token);
        }

        // 消耗
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        GLog("发起消耗 ");
        mBillingclient.consumeAsync(consumeParams, new ConsumeResponseListener(){
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                GLog("标记 消耗 code : " +billingResult.getResponseCode() + " message : "
                        + billingResult.getDebugMessage() );
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {

                    if (mPayInterface != null)
                        mPayInterface.onPayFinish(2,"消耗物品出现问题，请检查商品是否到账！");

                    GLog("购买消耗完成1");
                }else {
                        if (mPayInterface != null)
                            mPayInterface.onPayFinish(4,purchaseToken);

                    GLog("购买消耗完成0");
                }
            }
        });
    }
    //  第一步 链接查询 - 按 productId 查找已购买的订单
    void connectQueryPurchases(final String data, final String productId){
        // Looks through purchases Play still holds for the account. The first PURCHASED one whose
        // product id matches is stamped (code 0). With no match the caller's original data string
        // comes back with code 5. A null or non-OK result returns with no callback.
        mBillingclient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult == null ){
                    return;
                }

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ){
                    return;
                }

                Purchase unp = null;

                for (Purchase purchase : purchasesList) {

                    GLog("链接查询 - getOrderId " + purchase.getOrderId() );
                    GLog("链接查询 - getSignature " + purchase.getSignature() );
                    GLog("链接查询 - getPackageName " + purchase.getPackageName() );
                    GLog("链接查询 - getPurchaseTime " + purchase.getPurchaseTime() );
                    GLog("链接查询 - getOriginalJson " + purchase.getOriginalJson() );
                    GLog("链接查询 - getPurchaseState " + purchase.getPurchaseState() );
                    GLog("链接查询 - getPurchaseToken " + purchase.getPurchaseToken() );
                    GLog("链接查询 - getDeveloperPayload " + purchase.getDeveloperPayload() );
                    GLog("链接查询 - getObfuscatedAccountId " + purchase.getAccountIdentifiers().getObfuscatedAccountId() );
                    GLog("链接查询 - getObfuscatedProfileId " + purchase.getAccountIdentifiers().getObfuscatedProfileId() );


                    if (purchase == null)
                        continue;

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String productId_;
                        try {
                            // Product id comes from the purchase's original JSON. A parse failure
                            // gives "", which matches only an empty requested id.
                            JSONObject data_ = new JSONObject(purchase.getOriginalJson());
                            productId_ = data_.getString("productId"); // 商品Id
                        } catch (JSONException e) {
                            e.printStackTrace();
                            productId_ = "";
                        }

                        // Stops at the first match, so one purchase is stamped even if several
                        // hold the same product.
                        if (productId_.equals(productId)){
                            unp = purchase;
                            break;
                        }
                    }
                }

                // 订单支付成功
                if (unp != null ) {
                    // Re-reports an existing purchase through StampPurchase, so the pay interface
                    // gets code 0 with the token JSON just as after a fresh purchase.
                    StampPurchase(unp);
                }else {

                    // 订单没有支付成功
                    if (mPayInterface != null)
                        mPayInterface.onPayFinish(5, data);
                }

            }
        });
    }
    //  第一步 交易查询
    void queryPurchases(){
        // Runs when Play says the item is already owned. Every PURCHASED purchase returned is
        // stamped, and each yields its own code 0 report. A null or non-OK result reports nothing.
        mBillingclient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                if (billingResult == null ){
                    return;
                }

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ){
                    return;
                }

                for (Purchase purchase : purchasesList) {
                    GLog("2购买结果 - getOrderId " + purchase.getOrderId() );
                    GLog("2购买结果 - getSignature " + purchase.getSignature() );
                    GLog("2购买结果 - getPackageName " + purchase.getPackageName() );
                    GLog("2购买结果 - getPurchaseTime " + purchase.getPurchaseTime() );
                    GLog("2购买结果 - getOriginalJson " + purchase.getOriginalJson() );
                    GLog("2购买结果 - getPurchaseState " + purchase.getPurchaseState() );
                    GLog("2购买结果 - getPurchaseToken " + purchase.getPurchaseToken() );
                    GLog("2购买结果 - getDeveloperPayload " + purchase.getDeveloperPayload() );
                    GLog("2购买结果 - getObfuscatedAccountId " + purchase.getAccountIdentifiers().getObfuscatedAccountId() );
                    GLog("2购买结果 - getObfuscatedProfileId " + purchase.getAccountIdentifiers().getObfuscatedProfileId() );

                    if (purchase == null)
                        continue;

                    // Only PURCHASED entries are stamped here. Other states are skipped, not
                    // reported as code 4.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (purchase!=null)
                        StampPurchase(purchase);
                    }

                }
            }
        });
    }
    // 另一项
    class UNPurchase{
        /**
         * One purList record, holding the token, the parsed product id and the Purchase itself.
         * Only StampPurchase creates these.
         */
        public String token;
        public String productId;
        public Purchase pur;
    }
    /**
     * Parallel to purMap, in insertion order. CheckPay(item, innerCall) scans it by product id,
     * and StampPurchase and ActConSumStampPurchase remove entries by Purchase.
     */
    List<UNPurchase> purList = new ArrayList<>();
    /**
     * Receives the outcome of each launched purchase flow. OK purchases send a revenue event and
     * are stamped, cancel reports 3, already-owned re-queries held purchases, and anything else
     * reports 1.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        GLog("支付结果 code : " +billingResult.getResponseCode() + " message : "+billingResult.getDebugMessage() );
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // OK without any purchase objects is treated as a failure (code 1).
                if ( purchases == null || purchases.size() <= 0) {
                    if (mPayInterface != null)
                        mPayInterface.onPayFinish(1, "");
                    return;

                }
                // 需要分析
                for (Purchase purchase : purchases) {
                    if (purchase == null)
                        continue;

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        GLog("1购买结果 - getOrderId " + purchase.getOrderId() );
                        GLog("1购买结果 - getSignature " + purchase.getSignature() );
                        GLog("1购买结果 - getPackageName " + purchase.getPackageName() );
                        GLog("1购买结果 - getPurchaseTime " + purchase.getPurchaseTime() );
                        GLog("1购买结果 - getOriginalJson " + purchase.getOriginalJson() );
                        GLog("1购买结果 - getPurchaseState " + purchase.getPurchaseState() );
                        GLog("1购买结果 - getPurchaseToken " + purchase.getPurchaseToken() );
                        GLog("1购买结果 - getDeveloperPayload " + purchase.getDeveloperPayload() );
                        GLog("1购买结果 - getObfuscatedAccountId " + purchase.getAccountIdentifiers().getObfuscatedAccountId() );
                        GLog("1购买结果 - getObfuscatedProfileId " + purchase.getAccountIdentifiers().getObfuscatedProfileId() );
                        try {
                            String orderId = purchase.getOrderId();
                            // data 和 cpOrder
                            String acid = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                            // Parses back the account-id JSON built in querySkuDetailsAsync. "m"
                            // is passed on in micros, e.g. 990000, not 0.99. If the string is not
                            // that JSON, only the revenue event is skipped and StampPurchase still
                            // runs.
                            JSONObject msg = new JSONObject(acid);
                            String priceCur = msg.getString("c");
                            double priceD = msg.getDouble("m");
                            MyAdjust.getInstance().RevenueEvent(priceD, priceCur, orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        StampPurchase(purchase);
                    }
                }
                break;
            // User cancellation is reported as code 3 with a message string.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                if (mPayInterface != null)
                    mPayInterface.onPayFinish(3,"取消支付");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                GLog("支付结果 物品未消耗 code : " +billingResult.getResponseCode() + " message : "+billingResult.getDebugMessage() );
                GLog("支付结果 物品未消耗 list : " +(purchases != null ? purchases.size():-1));

                // No pay code is sent here. The owned purchase is found again and reported through
                // queryPurchases and StampPurchase instead.
                queryPurchases();

                break;
            default:
                // Any other billing code ends as pay code 1.
                if (mPayInterface != null)
                    mPayInterface.onPayFinish(1,"");
                break;
        }
    }

    /************************************************ 系统回调函数 **********************************************************/

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Results with other request codes are ignored, so the host activity can forward all
            // its results here.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed. The catch below turns that into
            // LoginFailed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (account != null) {
                // A returned account whose token fails showAccount's length check still counts as
                // failure.
                boolean ok = showAccount(account, "REQUEST");
                if (ok == false) {
                    // No signed-in user.
                    if (mLoginInterface != null)
                        mLoginInterface.LoginFailed();
                }
            }else {
                // No signed-in user.
                if (mLoginInterface != null)
                    mLoginInterface.LoginFailed();
            }
        } catch (ApiException e) {

            // Status code and message are only logged. The login interface gets no detail about
            // the failure.
            GLog("signInResult:failed code=" + e.getStatusCode());
            GLog("signInResult:failed msg=" + e.getStatusMessage());
            // 验证失败
            if (mLoginInterface != null)
                mLoginInterface.LoginFailed();
        }
    }

    private boolean showAccount(GoogleSignInAccount account, String where) {
        // 账户内容
        String tk = account.getIdToken();
        // Accepts only a non-null token of at least 100 characters. A 50-character token returns
        // false, so Login falls back to interactive sign-in and handleSignInResult reports
        // LoginFailed.
        if (tk != null && tk.length() >= 100) {
            String gid = account.getId();
            GLog("登录 where " + where);
            GLog("登录 time " + System.currentTimeMillis());
            GLog("登录 account "+account.zad());

            // Success payload: {"uid":account id,"token":ID token,"loginType":2}. A JSON error
            // still sends whatever fields were set.
            JSONObject gotoken = new JSONObject();
            try {
                gotoken.put("uid", gid); // string
                gotoken.put("token", tk); // string
                gotoken.put("loginType", 2);
                GLog("登录 uid "+gid);
                GLog("登录 token length "+tk.length());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 成功
            if (mLoginInterface != null)
                mLoginInterface.LoginSuccessed(gotoken.toString());

            // True tells both callers that success has already been reported, so they do nothing
            // more.
            return true;
        }

        return false;
    }

}
