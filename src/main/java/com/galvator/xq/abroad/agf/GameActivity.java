/*
 * Bridges a Unity game to Google and Facebook sign-in and Google Play billing. Unity calls the
 * Unity* methods with string payloads, and most of them post their work to the UI thread and
 * forward it to the MyGoogle or MyFacebook singletons. Results come back through the pay, login
 * and detail-list listeners registered in onCreate, and callUnityFunc forwards each one to the
 * AbroadSdkBridge object under a tag that names the receiving method. onCreate must run first,
 * because it stores the static activity that the Unity* methods post to and sets IsDebug, which
 * gates GLog. UnityLogin keeps the chosen provider in a static field so that UnityLogOff signs out
 * of the same one.
 */
package com.galvator.xq.abroad.agf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.galvator.xq.abroad.agf.listener.GameInterface;
import com.galvator.xq.abroad.agf.listener.LoginInterface;
import com.galvator.xq.abroad.agf.listener.MyGooglCheckDetailInterface;
import com.galvator.xq.abroad.agf.listener.PayInterface;
import com.galvator.xq.abroad.agf.way.MyFacebook;
import com.galvator.xq.abroad.agf.way.MyGoogle;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity implements PayInterface, LoginInterface ,GameInterface {


    /**
     * UnityLogin sets this to 1 for Facebook or 2 for Google. It stays 0 until a login starts, and
     * while it is 0 UnityLogOff does nothing.
     */
    private static int usingChannel ;

    /**
     * Each tag is passed to UnitySendMessage as a method name, so it must match the receiving
     * script's method exactly, including the "Recive" spelling.
     */
    protected static final String ReceiveSdkLoginSuccessCallTag = "ReciveLoginSuccess";
    protected static final String ReceiveSdkLoginCancelCallTag = "ReciveLoginCancel";
    protected static final String ReceiveSdkLoginErrorCallTag = "ReciveLoginError";
    protected static final String ReceiveSdkPaySuccessCallTag = "RecivePaySuccess";
    protected static final String ReceiveSdkPayErrorCallTag = "RecivePayError";
    protected static final String ReceiveSdkCheckItemCallTag = "ReciveCheckItemDetails";
    protected static final String ReceiveSdkPayCusSuccessCallTag = "RecivePayConsumeSuccess";
    protected static final String ReceiveSdkCheckPayCallTag = "ReciveCheckPay";

    /**
     * Every callback goes to the Unity GameObject with this name, so the object in the scene must
     * carry exactly this name.
     */
    protected  static  final String SDKScriptGameObjectName="AbroadSdkBridge";

    /**
     * This field is static so the Unity-called methods can reach the activity. It is assigned in
     * onCreate, so a Unity call made before then would find it null.
     */
    protected static Activity mInstanceActivity ;
    /**
     * This is true only when a "dLog" folder exists under the app's external files directory (see
     * Utils.CheckLog).
     */
    public static boolean IsDebug;

    /**
     * 支付回调
     * @param state
     * @param message
     */
    @Override
    public void onPayFinish(int state, String message) {
        // The codes map to Unity tags: 5 re-checks, 0 is success, 4 is success plus consume, 2
        // sends "PayReCheck" and 3 sends "PayCancel". Any other code, such as 1 or -1, sends
        // "PayFailed". Only codes 5, 0 and 4 forward the message; the error branches send a fixed
        // string instead.
        if(state == 5){//恢复也成功，重新check
            callUnityFunc(ReceiveSdkCheckPayCallTag,message);//重新验证订单数组
        }
        else if(state == 0){//支付成功

            callUnityFunc(ReceiveSdkPaySuccessCallTag,message);

        }else if(state == 4){//支付成功并已消费
            callUnityFunc(ReceiveSdkPayCusSuccessCallTag,message);
        }else if(state == 2){
            callUnityFunc(ReceiveSdkPayErrorCallTag,"PayReCheck");
        }else if(state == 3){//支付取消
            callUnityFunc(ReceiveSdkPayErrorCallTag,"PayCancel");
        }
        else {//失败并验证失败
            callUnityFunc(ReceiveSdkPayErrorCallTag,"PayFailed");
        }
    }

    @Override
    public void LoginSuccessed(String message) {
        // The provider's message reaches Unity unchanged.
        callUnityFunc(ReceiveSdkLoginSuccessCallTag,message);
    }


    @Override
    public void LoginCancel() {
        // Cancel and failure carry no payload, so an empty string is sent.
        callUnityFunc(ReceiveSdkLoginCancelCallTag,"");
    }

    @Override
    public void LoginFailed() {
        callUnityFunc(ReceiveSdkLoginErrorCallTag,"");//登陆失败
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before any Unity call arrives, because the Unity* methods post their
        // work to this instance.
        mInstanceActivity=this;
        // The debug switch is read once per creation. When the folder exists, the check also
        // appends a timestamp header to Log.txt.
        IsDebug = Utils.CheckLog(this,"dLog");

        // Google is initialized before its listeners are set, and this activity serves as both its
        // billing and its login callback target.
        MyGoogle.getInstance().Init(mInstanceActivity);
        MyGoogle.getInstance().SetInAppInterface(this);//支付
        MyGoogle.getInstance().SetLoginInterface(this);//登录
        // Product-detail results arrive as a single string and go to Unity under the check-item
        // tag.
        MyGoogle.getInstance().SetCheckDetailListListener(new MyGooglCheckDetailInterface() {
            @Override
            public void onDetailsCall(String datas) {
                callUnityFunc(ReceiveSdkCheckItemCallTag,datas);
            }
        });

        MyFacebook.getInstance().Init(mInstanceActivity);//Facebook
        MyFacebook.getInstance().SetLoginInterface(this);
    }

    // “加好友”按钮处理
    public void logSentFriendRequestEvent(){
        // This only forwards to Facebook event logging; nothing is sent back to Unity.
        MyFacebook.getInstance().logSentFriendRequestEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The Google helper is closed before the base class tears the activity down.
        MyGoogle.getInstance().Close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every activity result goes to Facebook, then Google, then the base class, whichever flow
        // started it.
        MyFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
        MyGoogle.getInstance().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // unity传进来的参数
    @Override
    public void UnityInit(final String _unityInitPara) {
       // The Unity parameter is ignored; only the debug flag is logged.
       mInstanceActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
                Utils.Log("IsDebug : "+IsDebug);
           }
       });
    }

    @Override
    public void UnityLogin(final String _logN) {
        mInstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Matching is exact and case-sensitive, so "google" falls to the error branch,
                // which reports a login error to Unity and shows a toast.
                if(_logN.equals("Facebook")){
                    GLog("UnityLogin - fb run "+_logN);
                    // The channel is recorded before login starts, so it stays set even if that
                    // login is later cancelled or fails.
                    usingChannel = 1;
                    MyFacebook.getInstance().Login();//Facebook登录
                }else if(_logN.equals("Google")){//Google登录
                    GLog("UnityLogin - g run "+_logN);
                    usingChannel = 2;
                    MyGoogle.getInstance().Login();
                }else {
                    GLog("UnityLogin - err run "+_logN);
                    callUnityFunc(ReceiveSdkLoginErrorCallTag,"");
                    Toast.makeText(mInstanceActivity,"错误，请重新登录 (error,Re login)",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void UnityLogout(final String _unityPlacePara) {

        mInstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 注销
     * @param _unityOtidPara
     */
    @Override
    public void UnityLogOff(final String _unityOtidPara) {
        mInstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This signs out only from the provider last chosen in UnityLogin.
                if(usingChannel == 1){
                    MyFacebook.getInstance().LogOff();
                }
                else if(usingChannel == 2){
                    MyGoogle.getInstance().LogOff();
                }
            }
        });
    }

    /**
     *重新验证订单方法,并且回复恢复的订单
     * @param _unityCPSPara 透传参数
     */
    public void UnityCheckPay(final String _unityCPSPara) {
        mInstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pass-through string goes to MyGoogle unchanged.
                MyGoogle.getInstance().CheckPay(_unityCPSPara);
            }
        });
    }

    @Override
    public void UnityPay(final String _unityPayPara) {
        // The payload is logged before the UI-thread hop, and only when IsDebug is on.
        GLog("UnityPay " +_unityPayPara);
        mInstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The payload must be JSON with "orderId" and "productId". Bad JSON or a missing
                // key is sent to Unity as a failed payment.
                try {
                    // For example, {"orderId":"A1","productId":"gem_100"} leads to
                    // Pay("A1","gem_100").
                    JSONObject obj = new JSONObject(_unityPayPara) ;
                    String orderID =  obj.getString("orderId");
                    String productID = obj.getString("productId");
                    MyGoogle.getInstance().Pay(orderID,productID);
                } catch (JSONException e) {
                    e.printStackTrace();

                    callUnityFunc(ReceiveSdkPayErrorCallTag,"PayFailed");
                }
            }
        });
    }

    /**
     * 某些消耗类商品消耗方法
     * @param _unityCpsPara 要消耗的订单（可多个）
     */
    @Override
    public void UnityPayCus(final String _unityCpsPara) {
        mInstanceActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLog("UnityPayCus ："+_unityCpsPara);
                // The order string is forwarded unchanged as a single argument.
                MyGoogle.getInstance().ActConSumStampPurchase(_unityCpsPara);
            }
        });
    }



    @Override
    public void UnityExcFunction(final String _unityParaJSON) {
        // Parsing and dispatch run on the calling thread; only the provider calls are posted to
        // the UI thread.
        try {
            JSONObject obj = new JSONObject(_unityParaJSON) ;
            // The "func" value selects the action. Codes 2 and 3 do nothing, and an unknown code
            // is ignored without any reply to Unity.
            int Function = obj.getInt("func");



            if (Function == 1){//productid list check

                // The value is read before posting, so a missing "itemsStr" throws here and is
                // caught below rather than on the UI thread.
                final String itemsStr = obj.getString("itemsStr");
                mInstanceActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyGoogle.getInstance().CheckDetailedList(itemsStr);
                    }
                });

            }else if(Function == 2){

            }else if(Function == 3){

            }else if(Function == 6120){//launch google appStore
                mInstanceActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This opens the store page for this build's own application id.
                        Utils.ShowGooglePlayMarket(mInstanceActivity,BuildConfig.APPLICATION_ID);
                    }
                });
            }

        } catch (JSONException e) {
            // Bad JSON or a missing "func" is only printed; Unity receives no callback.
            e.printStackTrace();
        }

    }

    @Override
    public void UnityStopGame(final String _unityOtidPara) {

    }



    public void callUnityFunc(final String callbackName, final String content) {
        // Delivery is by name, with the object name, the method tag and one string argument, and
        // nothing is returned.
        UnityPlayer.UnitySendMessage(SDKScriptGameObjectName, callbackName, content);
    }


    private void GLog(String msg)
    {
        // When debug is off the message is dropped. Utils.Log writes only to logcat, not to
        // Log.txt.
        if(IsDebug)
            Utils.Log(msg);
    }
}
