/*
 * Connects the game's user system to the VelvoNex SDK. It initializes the SDK, runs login, logout
 * and USD purchases, and routes numeric extraAPI flags to SDK features such as ads, web views,
 * sharing, role uploads, store review and exit. Account events go back to the action object from
 * UserSystemCenter. Ad, share and review results go back as JSON strings carrying a "type" field,
 * sent through NativeCallbackManager under kActionExtraApi. The public flags at the end of the
 * class hold the shared state, and login does nothing until the init callback has set _isInited.
 */
package org.jalvevio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvonex.mvvm.base.AppManager;
import com.velvonex.sdk.VelvoNexSDK;
import com.velvonex.sdk.database.entity.UserEntity;
import com.velvonex.sdk.entity.PayEntity;
import com.velvonex.sdk.entity.RoleEntity;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.UserEntityResult;
import com.velvonex.sdk.iconsource.JhIconSourceAd;
import com.velvonex.sdk.social.FacebookShareParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSystemImpl extends UserSystemBase {
    //初始化函数
    public void initSDK(){
        // The flag is set only inside the success callback below, so this guard stops repeat calls
        // only after the SDK has reported success. A failed init (code 2) leaves it false and
        // allows another attempt.
        if(_isInited == true)
        {
            LogUtil.showLog("==================repeat initSDK");
            return;
        }
        // Init completes asynchronously: code 1 marks the SDK ready and notifies onSDKInitSucc,
        // code 2 is only logged, and any other code passes through the switch with no effect.
        VelvoNexSDK.newInstance().init(new ApiCallBack<String>() {
            @Override
            public void onFinished(int retCode, String data) {
                LogUtil.showLog("==================init result, retCode = "+retCode+",data = "+data);
                switch (retCode){
                    case 1: //SDK初始化成功
                        LogUtil.showLog("==================SDK初始化成功");
                        _isInited = true;
                        UserSystemCenter.getInstance().getUserAction().onSDKInitSucc();
                        JhIconSourceAd.newInstance().initAd(AppManager.getIns().getCurrActivity(), new UserSystemAdCallBack(UserSystemImpl.this));
                        break;
                    case 2:
                        LogUtil.showLog("==================SDK初始化失败");
                        break;
                }
            }
        });
        // A logout started from the SDK side reaches onLogoutSucc, the same notification that a
        // successful logout() sends.
        VelvoNexSDK.newInstance().setAccountActionCallback(new IAccountActionCallback() {
            @Override
            public void onAccountLogout() {
                LogUtil.showLog("账户登出");
                _isLoginSuccess = false;
                UserSystemCenter.getInstance().getUserAction().onLogoutSucc();
            }
        });
    }
    public boolean hasUserCenter(){
        return true;
    }
    public void openUserCenter(){//默认

    }
    //登录函数
    public void login(){
        LogUtil.showLog("==================Enter Call Login");
        // _isCallLogin is recorded before the guards, so it becomes true even when the call is
        // rejected because init has not finished or a login already succeeded.
        _isCallLogin = true;
        if(_isInited == false)
        {
            LogUtil.showLog("还没初始化，无法登录!");
            return;
        }
        if(_isLoginSuccess == true)
        {
            LogUtil.showLog("==================repeat login");
            return;
        }
        else
        {
            LogUtil.showLog("==================Call Login");
        }
        // Only the success and failure codes are handled; any other code from the SDK is ignored
        // and the game receives no login result.
        VelvoNexSDK.newInstance().login(new ApiCallBack<UserEntityResult>() {
            @Override
            public void onFinished(int retCode, UserEntityResult result) {
                LogUtil.showLog("==================login result, retCode = "+retCode);
                switch (retCode){
                    case Constant.CODE_LOGIN_SUCCESS: //登录成功
                        UserEntity userEntity = result.getUserEntity();
                        LogUtil.showLog("==================SDK登录成功 "+userEntity.getUserId());
                        String uid = userEntity.getUserId();
                        String usersign = userEntity.getAccessToken();
                        // result 0 marks success, and usersign carries the SDK access token as it
                        // is, paired with the user id under uid.
                        Map<String,Object> params = new HashMap<String,Object>();
                        params.put("result",0);
                        params.put("usersign",usersign);
                        params.put("uid",uid);
                        _isLoginSuccess = true;
                        UserSystemCenter.getInstance().getUserAction().onLoginResultSucc(params);
                        break;
                    case Constant.CODE_LOGIN_FAIL: //登录失败
                        LogUtil.showLog("==================SDK登录失败 "+result);
                        // Every failure is reported with code 1 and the same error string,
                        // whatever the SDK returned in result.
                        UserSystemCenter.getInstance().getUserAction().onLoginResultFail(1,"error_muti_login");
                        break;
                }
            }
        });
    }

    public void logout(){
        // Logout proceeds only while _isLoginSuccess is true. Success maps to onLogoutSucc and
        // failure to onLogoutFail with code 0, and other codes are ignored.
        if(_isLoginSuccess == false)
        {
            LogUtil.showLog("==================repeat logout");
            return;
        }
        VelvoNexSDK.newInstance().logout(new ApiCallBack<UserEntityResult>() {
            @Override
            public void onFinished(int retCode, UserEntityResult result) {
                switch (retCode){
                    case Constant.CODE_LOGOUT_SUCCESS: // 登出成功
                        LogUtil.showLog("==================SDK logout登出成功"+result);
                        _isLoginSuccess = false;
                        UserSystemCenter.getInstance().getUserAction().onLogoutSucc();
                        break;
                    case Constant.CODE_LOGOUT_FAIL_: // 登出失败
                        LogUtil.showLog("==================SDK logout登出失败"+result);
                        UserSystemCenter.getInstance().getUserAction().onLogoutFail(0,"error_logout");
                        break;
                }
            }
        });
    }

    private void showFeedback(){

    }
    private void showCafe(){
        LogUtil.showLog("打开Cafe社区窗口");

    }


    public String getChannelId(){
        return "";
    }
    public String getGameChannelId(){
        return "";
    }
    public boolean isInited()
    {
        return true;
    }

    //购买
    public void purchase(JSONObject jsonObject){
        // Every key read here must be present, including extradata for the log line below.
        // Otherwise getString throws JSONException, and the handler logs it and returns before any
        // payment starts.
        try {
            String productid = jsonObject.getString("productid");
            String productName = jsonObject.getString("productName");
            String productDesc = jsonObject.getString("productDesc");
            String price = jsonObject.getString("price");
            String gold = jsonObject.getString("gold");
            String goldName = jsonObject.getString("goldName");
            String goldRate = jsonObject.getString("goldRate");
            String serverid = jsonObject.getString("serverid");
            String serverName = jsonObject.getString("serverName");
            String roleid = jsonObject.getString("roleid");
            String rolename = jsonObject.getString("rolename");
            String rolelevel = jsonObject.getString("rolelevel");
            String vipLevel = jsonObject.getString("vipLevel");
            String gamecno = jsonObject.getString("gamecno");
            String notifyurl = jsonObject.getString("notifyurl");
            String channel = jsonObject.getString("channel");

            LogUtil.showLog("充值的金额: " + price+" 订单: " +productid+"透传参数"+jsonObject.getString("extradata"));

            {

                PayEntity info = new PayEntity();
                info.setProductId(productid);
                info.setProductName(productName);
                info.setGameOrderId(gamecno); // 游戏方的订单号
                info.setRate("200"); //汇率
                info.setRequestUrl(notifyurl);
                // The price string is scaled by 100 and rounded to whole cents, sent as integer
                // text; e.g. price "4.99" gives the string "499". A non-numeric price makes
                // parseDouble throw NumberFormatException, which the JSONException handler does not
                // catch.
                long amount_usd = Math.round(Double.parseDouble(price)*100);
                String amount_string = Long.toString(amount_usd);
                LogUtil.showLog("====amount: "+amount_usd);
                info.setCurrencyAmount(amount_string); // 金额 *100
                // Each order is a single unit in USD with a fixed rate string; the game's order
                // number and notify URL are passed through unchanged.
                info.setProductCount("1");
                info.setCurrencyCode("USD");
                // The pay result is only logged, and nothing is reported back to the game from
                // this callback.
                VelvoNexSDK.newInstance().pay(info, (retCode, data) -> LogUtil.showLog("startPay retCode = " + retCode +", data = "+data));
            }
        } catch (JSONException e) {
            LogUtil.LOGD("purchase异常");
            e.printStackTrace();
        }
    }
    /**
     * Parses role data for flags 100 to 102 and uploads a RoleEntity built from role id, name and
     * level plus server id and name. Flag 101 sends type 8, flag 100 sends type 9 and flag 102
     * sends type 11. Bad JSON or any missing key ends the method silently through the catch-all.
     */
    private void resportData(int flag,String jsonString){
        LogUtil.LOGD("===========resportData flag ="+flag);
        try{
            JSONObject jsonObject2 = new JSONObject(jsonString);
            String ip = jsonObject2.getString("ip");//玩家IP
            String createServerId = jsonObject2.getString("createServerId");
            String serverId = jsonObject2.getString("serverId");//服务器ID
            String serverName = jsonObject2.getString("serverName");
            String roleid = jsonObject2.getString("roleid");
            String roleName = jsonObject2.getString("roleName");
            String roleLevel = jsonObject2.getString("roleLevel");
            String roleArea = jsonObject2.getString("roleArea");
            String roleCareerLevel = jsonObject2.getString("roleCareerLevel");
            String roleCreateTime = jsonObject2.getString("roleCreateTime");
            String rolePass = jsonObject2.getString("rolePass");
            String roleOnlineTime = jsonObject2.getString("roleOnlineTime");
            String vipLevel = jsonObject2.getString("vipLevel");
            String partyName = jsonObject2.getString("partyName");
            String partyId = jsonObject2.getString("partyId");
            String partyRoleId = jsonObject2.getString("partyRoleId");
            String partyRoleName = jsonObject2.getString("partyRoleName");
            String fightvalue = jsonObject2.getString("fightvalue");
            String moneynum = jsonObject2.getString("moneynum");
            String gender = jsonObject2.getString("gender");
            String openDateTime = jsonObject2.getString("openDateTime");
            String remainGold = jsonObject2.getString("remainGold");
            String firstRechargeAmount = jsonObject2.getString("firstRechargeAmount");
            String totalRechargeAmount = jsonObject2.getString("totalRechargeAmount");

            // Values longer than 12 characters are cut to their first 10, e.g. "1234567890123" (13
            // characters) becomes "1234567890"; values of 11 or 12 characters are kept whole.
            if(openDateTime.length()>12)
            {
                openDateTime = openDateTime.substring(0,10);
            }
            if(roleCreateTime.length()>12)
            {
                roleCreateTime = roleCreateTime.substring(0,10);
            }
            RoleEntity roleEntity = new RoleEntity();
            roleEntity.setRoleId(roleid);
            roleEntity.setRoleName(roleName);
            roleEntity.setRoleLevel(roleLevel);
            roleEntity.setServerId(serverId);
            roleEntity.setServerName(serverName);
            // The account id is always sent as an empty string.
            roleEntity.setRoleAccountId("");
            if(flag == 101)
            {
                VelvoNexSDK.newInstance().uploadRoleInfo(8,roleEntity);
            }
            else if(flag == 100)
            {
                VelvoNexSDK.newInstance().uploadRoleInfo(9,roleEntity);
            }
            else if(flag == 102)
            {
                VelvoNexSDK.newInstance().uploadRoleInfo(11,roleEntity);
            }
        }catch (Exception e)
        {
            return;
        }
    }

    //激励视频回调
    void adCallBack(boolean isEnd ,String adId){
        try {
            // Builds {"type":163,"data":{"isEnd":...,"adId":...}} and hands it to native code on
            // the same action channel used for every extraAPI reply.
            JSONObject data = new JSONObject();
            data.put("isEnd", isEnd);
            data.put("adId", adId);
            JSONObject callBcakData = new JSONObject();
            callBcakData.put("type", 163);
            callBcakData.put("data", data);

            LogUtil.showLog("======call back data:" + callBcakData.toString());
            NativeCallbackManager.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, callBcakData.toString());
        } catch (JSONException e) {
            LogUtil.LOGD("json异常,登陆失败!!");
            e.printStackTrace();
        }
    }

    /**
     * Concatenates every regex match in order and drops the text between matches. E.g. input
     * "v1.2-b3" with pattern "[0-9.]+" yields "1.2" and "3", giving "1.23". No match returns an
     * empty string, and an invalid pattern throws PatternSyntaxException from compile.
     */
    public String findDigitsAndDots(String input, String pattern) {
        StringBuilder output = new StringBuilder();
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        while (m.find()) {
            output.append(m.group());
        }
        return output.toString();
    }

    //分享回调
    private void shareCallBack(int stateCode ){
        try {
            // Sends {"type":306,"state":n} to native code, reusing type 306, the same number the
            // game uses to request the share.
            JSONObject callBcakData = new JSONObject();
            callBcakData.put("type", 306);
            callBcakData.put("state",stateCode);//1:成功 2:取消 3:失败

            LogUtil.showLog("======call back data:" + callBcakData.toString());
            NativeCallbackManager.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, callBcakData.toString());
        } catch (JSONException e) {
            LogUtil.LOGD("json异常,登陆失败!!");
            e.printStackTrace();
        }
    }

    /**
     * Holds the ad id from the most recent flag 163 request; each request overwrites it, and it is
     * passed to adCallBack when no ad is ready.
     */
    String adId = "";
    /**
     * Dispatches on flag, and unknown flags do nothing. Most branches parse jsonString themselves
     * and swallow parse errors, so a malformed request usually produces no callback to the game.
     */
    public void extraAPI(int flag,String jsonString){
        LogUtil.LOGE("gytwsdklogflag: %d",flag);
        LogUtil.showLog("gytwsdklogflag参数==========" + jsonString);
        switch (flag)
        {
            case 125:
                //渠道自己提供界面跳转 未提供
                LogUtil.showLog("打开Cafe社区窗口0");
                break;
            case 150:
                LogUtil.showLog("打开SDK客服中心窗口");
                VelvoNexSDK.newInstance().openCustomer();
                break;
            case 163://显示广告
                try {
                    // _isAdFinish is cleared before each ad attempt. A request without adId throws
                    // here and skips the ad entirely, though execution still continues into the
                    // web-view branch below.
                    _isAdFinish = false;
                    adId = new JSONObject(jsonString).getString("adId");//广告id
                    LogUtil.showLog("==========调用视频广告");
                    // Only the not-ready path reports back from this branch, via adCallBack with
                    // the stored id.
                    if(JhIconSourceAd.newInstance().isReady()){
                        JhIconSourceAd.newInstance().showRewardedVideoAd();//视频广告
                    }else {
                        LogUtil.showLog("==========JhIconSourceAd.newInstance().isReady() = false");
                        adCallBack(false,adId);
                    }
                }catch (Exception e){

                }
                //没有break，继续执行407的打开网页
            case 407:
            {
                try {
                    // Reached both for flag 407 and after flag 163. The web view opens only when
                    // the same JSON carries both title and url; otherwise the exception is
                    // swallowed.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String title = jsonObject.getString("title");//新窗口标题
                    String url = jsonObject.getString("url");//跳转链接
                    VelvoNexSDK.newInstance().openWebView(title,url);
                }catch (Exception e){

                }
            }
            break;
            case 408:
                // The review result is forwarded unchanged as
                // {"type":408,"data":...,"retCode":...}, so every retCode reaches the game, unlike
                // share, which maps its codes.
                VelvoNexSDK.newInstance().showGoogleComment((retCode, data) -> {

                    try {
                        final JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("type", 408);
                        jsonObject3.put("data", data);
                        jsonObject3.put("retCode", retCode);
                        LogUtil.showLog("======call back data:" + jsonObject3.toString());
                        NativeCallbackManager.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonObject3.toString());
                    }catch (JSONException e) {
                        LogUtil.LOGD("json异常,登陆失败!!");
                        e.printStackTrace();
                    }
                });
                break;
            case 100:
            case 101:
            case 102:
                //数据上报
                LogUtil.showLog("===========s上报数据");
                resportData(flag,jsonString);
                break;
            case 103://登陆回调
                try{
                    // Rebuilds a UserEntity from the game's user_name, uid and access_token and
                    // hands it to onLoginRsp. Any missing key skips the call and only logs an
                    // error.
                    JSONObject jsonObject2 = new JSONObject(jsonString);
                    String userName = jsonObject2.getString("user_name");
                    String userId = jsonObject2.getString("uid");
                    String accessToken = jsonObject2.getString("access_token");
                    UserEntity userEntity = new UserEntity();
                    userEntity.setUserId(userId);
                    userEntity.setUserName(userName);
                    userEntity.setAccessToken(accessToken);
                    VelvoNexSDK.newInstance().onLoginRsp(userEntity);
                    LogUtil.showLog("================Call onLoginRsp Finish");
                }catch (Exception e)
                {
                    LogUtil.showLog("================Call onLoginRsp Error");
                }
                break;
            case 106:
                LogUtil.showLog("玩家vip等级变化");
                break;
            case 107:
                try{
                    JSONObject jsonObject2 = new JSONObject(jsonString);
                    // Only logs serverId and serverName; no SDK call is made for this flag.
                    String serverId = jsonObject2.getString("serverId");
                    String serverName = jsonObject2.getString("serverName");
                    LogUtil.showLog("登录点击选服=========="+serverId+"服务器名字"+serverName);

                }catch (Exception e)
                {

                }
                break;
            case 108:
                LogUtil.showLog("支付成功");
                break;
            case 306:
                LogUtil.showLog("FaceBook分享");
                try{
                    JSONObject jsonObject2 = new JSONObject(jsonString);
                    String imagePath = jsonObject2.getString("imagePath");
                    // A missing or nonexistent image path returns from extraAPI here, with no
                    // share callback to the game.
                    if(imagePath == null || !new File(imagePath).exists()){
                        LogUtil.showLog("FaceBook分享的图片不存在");
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
                    if(bitmap == null){
                        LogUtil.showLog("===如果图片加载失败");
                        return;
                    }
                    //这个方法是将图片进行压缩
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The decoded bitmap is re-encoded to PNG bytes, the form setBitmapByte
                    // receives.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    final byte[] bitmapData = bos.toByteArray();
                    FacebookShareParams fasebookParams = FacebookShareParams.create()
                            .setBitmapByte(bitmapData);
                    VelvoNexSDK.newInstance().share(fasebookParams,(retCode,message)->{
                        // Share codes 300, 301 and 302 become states 1, 2 and 3 for shareCallBack;
                        // any other code sends nothing back.
                        switch (retCode){
                            case 300:// facebook 分享成功
                                LogUtil.showLog("====FaceBook分享成功");
                                shareCallBack(1);
                                break;
                            case 301:// facebook 取消分享
                                LogUtil.showLog("====取消FaceBook分享");
                                shareCallBack(2);
                                break;
                            case 302:// facebook 分享失败
                                LogUtil.showLog("====FaceBook分享失败，原因："+message);
                                shareCallBack(3);
                                break;
                            default:break;
                        }
                    });
                }catch (Exception e)
                {

                }
                break;
            case 309:
                LogUtil.showLog("打开隐私政策");
                VelvoNexSDK.newInstance().privacyPolicy();
                break;
            case 316:
                LogUtil.showLog("获取本地化充值档信息");
                try{
                    JSONObject jsonObject2 = new JSONObject(jsonString);
                    // Each element of "products" is read as a string id. The map returned by
                    // getSkuDetails is only logged and never forwarded to the game.
                    JSONArray  showJsonArray = jsonObject2.getJSONArray("products");

                    LogUtil.showLog("showJsonArray:"+showJsonArray.toString());
                    ArrayList<String> showskuList = new ArrayList<String>();
                    for (int i = 0; i < showJsonArray.length(); i++) {
                        showskuList.add(showJsonArray.getString(i));
                    }
                    LogUtil.showLog("showskuList="+showskuList.toString());
                    VelvoNexSDK.newInstance().getSkuDetails(showskuList, new ApiCallBack<Map<String, JSONObject>>() {
                        @Override
                        public void onFinished(int retCode, Map<String, JSONObject> data) {
                            String dataStr = String.valueOf(data);
                            LogUtil.showLog("iabProductDsStr="+dataStr);
                        }
                    });
                }catch (Exception e)
                {
                    break;
                }
                break;
            case 997:

                // Only retCode 14 ends the process with System.exit(0); any other result leaves
                // the app running.
                VelvoNexSDK.newInstance().exit((retCode, data) -> {

                    if(retCode==14){
                        System.exit(0);
                    }

                });
                break;
            case 999://事件上传
                LogUtil.showLog("==========SDK_EVENT_TRACK");
                try{
                    JSONObject jsonObject2 = new JSONObject(jsonString);
                    String eventName = jsonObject2.getString("eventName");//事件名
                    // Only eventName is forwarded; other keys in the JSON are ignored.
                    VelvoNexSDK.newInstance().trackEvent(eventName);
                }catch (Exception e)
                {

                }
                break;
            default:
                break;
        }
    }
    /**
     * Set by the init success callback, and checked by initSDK and login.
     */
    public boolean _isInited = false;
    /**
     * Set by login success and cleared by logout success and by the SDK-side account logout. Gates
     * login, which skips when this is true, and logout, which skips when it is false.
     */
    public boolean _isLoginSuccess = false;
    /**
     * Set by every login call, including rejected ones.
     */
    public boolean _isCallLogin = false;
    /**
     * Reset to false whenever an ad is requested through flag 163.
     */
    public boolean _isAdFinish = false;
}
