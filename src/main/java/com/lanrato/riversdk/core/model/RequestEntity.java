/*
 * Builds the flat string-to-string parameter map for SDK requests. Every constructor first fills
 * the shared public parameters, such as device, channel, locale, battery and user flags, from
 * SdkInformation, UserInformation, AdPlugin and system APIs. It then adds the caller's entries
 * from a map, a JSON string or a Bundle, so a caller key with the same name replaces the public
 * value. The constants name the request keys; toString turns the map into a JSON object string and
 * getValue reads a key without ever returning null.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.ad.AdPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Request entity.
 */
public class RequestEntity extends HashMap<String, String> implements Serializable {

	/**
	 * Java serialization checks this value, so changing it makes streams written before the change
	 * fail to load.
	 */
	private static final long serialVersionUID = 3923922302930290L;
	// 公共参数
	public static final String DEVICEMODEL = "deviceModel";// 硬件机型（手机提供商型号，例如htc M7）
	public static final String OSVERSION = "osVersion";// 系统版本号（手机安装的系统版本号，例如4.2.1）
	public static final String MAC = "mac";
	/**
	 * Filled in putPublicParams from SdkInformation.getSimSerial.
	 */
	public static final String IMEI = "imei";
	public static final String PHONEMODEL = "phoneModel";
	/**
	 * Filled in putPublicParams from SdkInformation.getEncryptedDeviceId, while UEANDROIDID takes
	 * getAndroidId.
	 */
	public static final String ANDROIDID = "androidid";//设备ID
	public static final String UEANDROIDID = "ueAndroidId";
	/**
	 * Filled from SdkInformation.getDeviceId, separate from ANDROIDID and from CUSTOMUSERID, which
	 * takes getDeviceUuid.
	 */
	public static final String DEVICEPLATE = "devicePlate";//设备唯一标识
	public static final String TIMEZONE = "timeZone";
	public static final String RATIO = "ratio";
	public static final String BATTERY = "battery";
	public static final String IP = "ip";
	public static final String NETTYPE = "netType";
	public static final String GPID = "gpid";//GPID
	public static final String CUSTOMUSERID = "customUserId";
	public static final String LANGUAGE = "language";//手机语言
	public static final String COUNTRY = "country";//所在国家
	public static final String CID = "cid";//bi渠道来源
	public static final String PRODUCTID = "productId";

	public static final String APPID = "appId";// 应用id
	public static final String PTCODE = "ptCode";// 平台标识
	public static final String PUBLISHPLATFORM = "publishPlatForm";// 投放平台标识
	public static final String CHANNELID = "channelId";// 渠道标识

	public static final String APPS = "apps";
	public static final String PACKAGENAME = "packageName";
	public static final String APP_LANGUAGE = "appLanguage";//语言版本
	public static final String PACKAGEVERSION = "packageVersion";
	public static final String GAMEID = "gameId";// 游戏id
	public static final String GAMECODE = "gameCode";//游戏标识
	public static final String APPLICATIONID = "applicationID";//应用Id
	public static final String MERCHANTID = "merchantId";//商户号
	public static final String SDKCHANNEL = "sdkChannel";//sdk渠道号
	public static final String URLVER = "urlVer";//url版本
	public static final String JGPID = "jgPid";//投放渠道id
	public static final String THIRDPLATFORM = "thirdPlatForm";//第三方平台类型

	public static final String LOGINACCOUNT = "loginAccount";// 当前用户账号标识
	public static final String USERID = "userId";// 用户id
	/**
	 * Requests carry this under gameServerId, distinct from the serverId and sid keys.
	 */
	public static final String SERVERCODE = "gameServerId";
	public static final String ROLEID = "roleId";// 游戏内角色id
	public static final String ROLENAME = "roleName";// 游戏内角色名称
	public static final String ROLELEVEL = "roleLevel";// 游戏内角色等级
	public static final String VIPLEVEL = "vipLevel";// vip等级
	public static final String DIAMONDS = "diamonds";// 钻石数量
	public static final String ACCESSTOKEN = "accessToken";// 第三方平台用户token
	public static final String BUSINESSTOKEN = "businessToken";// 用户token

	public static final String LOGINNAME = "loginName";// 登录名
	public static final String UID = "uid";// 服务器用户id
	public static final String LOGINPWD = "loginPwd";// 登录密码
	public static final String LOGINID = "loginId";
	/**
	 * Shares its text with CODE, so both constants address one map entry and a put through either
	 * replaces the other.
	 */
	public static final String AUTHCODE = "code";
	public static final String IDTOKEN = "idToken";
	public static final String AUTHTOKEN = "authToken";
	public static final String AUTHSECRET = "authSecret";//第三方 authSecret
	public static final String LOGINTOKEN = "loginToken";// loginToken
	public static final String TYPE = "type";// 第三方平台渠道类型
	public static final String BINDACCOUNT = "bindAccount";//账号绑定的是哪个渠道
	public static final String CODE = "code";
	public static final String PW = "pw";
	public static final String TS = "ts";

	public static final String PLAYERID = "playerId";// 玩家id
	public static final String PLAYERSIGN = "playerSign";// 玩家签名
	public static final String PLAYERLEVEL = "playerLevel";// 玩家等级
	public static final String GAMEPAY = "gamePay";// 游戏币付款标识
	public static final String STONE = "stone";// 钻石
	public static final String CPORDERID = "cpOrderId";// 第三方平台商品订单号(由CP自定义生成的订单号)
	public static final String SERVERID = "serverId";// 服务器id
	public static final String REMARK = "remark";// 支付备注

	public static final String PURCHASE_TYPE = "purchaseType";// 购买方式
	public static final String PURCHASEDATA = "purchaseData";
	public static final String DATASIGNATURE = "dataSignature";// 数据签名
	public static final String ORDERID = "orderId";// 订单号(由第三方平台生成的订单号)
	public static final String LOCALMONEY = "localMoney";//本地货币价格
	public static final String LOCALCURRENCY = "localCurrency";// 本地货币
	public static final String RETRY = "retry";// 重试
	public static final String IS_REWARD = "isReward";//是否触发强返
	public static final String CHANNELSOURCE = "channelSource";//活动渠道来源
	public static final String TAG_CURRENCY = "tagCurrency";//标记货币
	public static final String TAG_MONEY = "tagMoney";//标记金额
	public static final String PRODUCT_DESC = "productDesc";//商品描述
	public static final String CPPRODUCTID = "cpProductId";// 商品id(商品的ID/BEAN_ID)
	public static final String TXID = "txid";
	/**
	 * Same text as APPID, so it names the same entry.
	 */
	public static final String ONESTORE_APPID = "appId";//one store的appid

	/**
	 * Facebook timestamp参数
	 */
	public static final String FB_TIMESTAMP = "timestamp";

	public static final String DIFFERENCE = "difference";
	public static final String REQUESTID = "requestId";//Android邀请请求Id
	public static final String INVITEES = "invitees";//邀请的用户列表

	/**
	 * 邀请奖励信息
	 */
	public static final String REWARD_LIST = "reward_list";//邀请奖励信息
	public static final String REWARD_TYPE = "rewardType";//邀请奖励信息类型
	public static final String REWARD_ID = "rewardId";//邀请奖励信息Id
	public static final String RECORD_LIST = "record_list";//邀请人开服信息
	public static final String POST_ID = "postId";//动态的Id

	public static final String SHARE_TYPE = "shareType";//分享类型
	public static final String TOKEN = "token";//绝对唯一标识
	public static final String ACHIEVEMENTID = "achievementId";//成就id
	public static final String FRIEND_LIST = "friendList";//好友列表
	public static final String LIST = "list";

	public static final String SIGN = "sign";// 签名
	public static final String IS_FIRST = "isFirst"; // 首次支付
	public static final String IS_DBLINK = "Isdblink"; // 是否来自融合
	public static final String DEEP_LINK_URL = "deepLinkURL"; // 带参的系统URL
	public static final String SDKVERSION = "sdkVersion"; // sdk版本
	public static final String SDKVERSION_NAME = "sdkVersionName"; // sdk版本名称
	public static final String ADVERTISER = "advertiser"; // 投放平台
	public static final String DATA = "data";
	/**
	 * Differs from FB_TIMESTAMP only in letter case; map keys are case-sensitive, so the two stay
	 * separate entries.
	 */
	public static final String TIMESTAMP = "timeStamp";// 时间戳
	public static final String URL = "url";

	/**
	 * GAME_ID ("game_id") and GAMEID ("gameId") are different keys; this snake-case group and the
	 * role_ keys below never collide with the camel-case keys above.
	 */
	public static final String GAME_ID = "game_id";// 游戏id
	public static final String USER = "user";
	public static final String PARAMS = "params";
	public static final String ACTION = "action";// 配置码
	public static final String DEVICE = "device";
	public static final String ID = "id";
	public static final String CONFIG_ID = "config_id";
	public static final String LOGIN_ACCOUNT = "login_account";

	public static final String ROLE_NAME = "role_name";
	public static final String ROLE_ID = "role_id";
	public static final String ROLE_LEVEL = "role_level";

	public static final String SID = "sid";// 服务器id
	public static final String MSG = "msg";// 成功信息
	public static final String ERRORCODE = "errorCode";// 失败信息
	public static final String USER_MODE = "userMode";// 用户类型

	public static final String FIREBASETOKEN = "firebaseToken";// firebaseToken

	public static final String FIREBASEPROJECTID = "firebaseProjectId";
	public static final String SEND_ID = "SEND_ID";// 参数key

	/**
	 * Facebook 参数：自定义事件参数
	 */
	public static final String EVENT_NAME = "eventName";
	public static final String EVENT_VALUE = "eventValue";

	/**
	 * 预注册参数
	 */
	public static final String CID_FROM_PRE_REGISTER = "1688";

	/**
	 * Facebook 参数：第三方平台定义的与用户相关的唯一表示
	 */
	public static final String DEVICEID = "deviceId";

	/**
	 * Google 参数
	 */
	public static final String UPLOAD_ID = "uploadId";
	//视频分块上传
	public static final String PART_NUMBER = "partNumber";
	public static final String BODY = "body";
	public static final String IS_LAST = "isLast";

	public static final String SIZE = "size";

	/**
	 * A plain entity holds only the public parameters until the caller adds more with put.
	 */
	public RequestEntity(){
		putPublicParams();
	}

	/**
	 * 根据一个map Object的参数生成RequestEntity
	 * @param requestEntityObject
	 */
	public RequestEntity(Map<String, Object> requestEntityObject) {
		String value;
		putPublicParams();
		// The map must not be null; its key set is read directly.
		for (String key : requestEntityObject.keySet()) {
			// Each value becomes text through String.valueOf, so a null value is stored as "null",
			// a number as its digits, and an empty string stays empty.
			value = String.valueOf(requestEntityObject.get(key));
			if (value != null && !value.isEmpty()) {
				put(key, value);
			} else {
				put(key, "");
			}
		}
	}

	/**
	 * 根据String类型的json字符串生成RequestEntity
	 * @param json
	 */
	public RequestEntity(String json){
		putPublicParams();
		try {
			// Malformed JSON throws here; the exception is only printed, so the entity keeps just
			// its public parameters.
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.names();

			// names() is null for an empty JSON object
			int jsonArraySize = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < jsonArraySize; i++) {
				// names() lists each top-level key once, so each key is put once and overwrites a
				// same-named public parameter.
				String jsonKey = jsonArray.get(i).toString();
				// opt returns the raw value, so nested objects and arrays are stored as their JSON
				// text and a JSON null as "null".
				put(jsonKey, String.valueOf(jsonObj.opt(jsonKey)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据一个Bundle参数生成RequestEntity
	 * @param bundle
	 */
	public RequestEntity(Bundle bundle) {
		String value;
		putPublicParams();
		// The bundle must not be null; values are converted as in the map constructor, with a null
		// value stored as "null".
		for (String key : bundle.keySet()) {
			value = String.valueOf(bundle.get(key));
			if (value != null && !value.isEmpty()) {
				put(key, value);
			} else {
				put(key, "");
			}
		}
	}

	/**
	 * Reads SdkInformation, UserInformation, AdPlugin and device state at construction, so each entity
	 * keeps the values of that moment.
	 */
	private void putPublicParams() {
		// A getter that returns null stores null under its key; getValue reads that as "" and
		// toString leaves the key out of the JSON.
		put(PACKAGENAME, SdkInformation.getInstance().getChannelCode());
		put(GPID, SdkInformation.getInstance().getSessionId());
		put(MAC, SdkInformation.getInstance().getMacAddress());
		put(PACKAGEVERSION, SdkInformation.getInstance().getGameVersion());
		// PUBLISHPLATFORM and CHANNELID both read the RiverSDK.PublishPlatform entry, so the two
		// keys always carry the same value; a missing entry gives "" through
		// DataBundle.getStringData.
		put(PUBLISHPLATFORM, SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));//发行渠道
		put(PHONEMODEL, Build.MODEL);
		put(ANDROIDID, SdkInformation.getInstance().getEncryptedDeviceId());//设备ID
		put(UEANDROIDID,SdkInformation.getInstance().getAndroidId());
		put(IMEI, SdkInformation.getInstance().getSimSerial());
		put(NETTYPE, SdkInformation.getInstance().getNetworkType());
		put(APPS, AdPlugin.getInstance().getAppsFlyerUid());
		put(CUSTOMUSERID, SdkInformation.getInstance().getDeviceUuid());
		put(LANGUAGE,DeviceUtils.getDefaultLocale().getLanguage());//手机语言
		put(COUNTRY,DeviceUtils.getDefaultLocale().getCountry());//所在国家
		put(OSVERSION,SdkInformation.getInstance().getRomVersion());
		put(SDKVERSION,SdkInformation.getInstance().getPlatformVersionCode());//sdk版本
		put(SDKVERSION_NAME,SdkInformation.getInstance().getPlatformVersionName());//sdk版本名称
		put(PTCODE, SdkInformation.getInstance().getConfigMap().getStringData("PTCODE"));//平台标识
		put(DEVICEPLATE,SdkInformation.getInstance().getDeviceId());//设备唯一标识
		put(CHANNELID,SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));//渠道id
		// The ID is either a region name such as "Asia/Shanghai" or an offset form such as
		// "GMT+08:00", depending on device settings.
		put(TIMEZONE,TimeZone.getDefault().getID());
		Context context = SdkInformation.getInstance().getContext();
		// With no context stored the battery is sent as ""; otherwise BATTERY_PROPERTY_CAPACITY
		// gives the remaining charge as a whole percentage, for example "87".
		put(BATTERY,context == null ? "" : String.valueOf(((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
		put(RATIO, SdkInformation.getInstance().getScreenResolution());
		put(IS_FIRST, String.valueOf(UserInformation.getInstance().getFirstRunFlag()));
		put(IS_DBLINK, String.valueOf(UserInformation.getInstance().getDeepLinkFlag()));
		put(DEEP_LINK_URL, UserInformation.getInstance().getDeepLinkUrl());
		put(APP_LANGUAGE, UserInformation.getInstance().getAppLanguage());
		put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
		put(ADVERTISER, SdkInformation.getInstance().getPlatformCode());//投放平台
		put(USER_MODE, SdkInformation.getInstance().getConfigMap().getStringData("USER_MODE"));
		// CID is written only when the purchase flag is set; otherwise the key is absent unless
		// the caller adds it, and getValue then returns "".
		if (UserInformation.getInstance().isPurchaseFlag())
			put(CID, CID_FROM_PRE_REGISTER);
		//渠道标识
		put(JGPID, SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Pid"));
	}

	@Override
	public String toString() {
		// An empty map returns "{}" directly; a non-empty one is rebuilt as a JSONObject, so key
		// order follows HashMap iteration, not insertion.
		if (this.isEmpty()) {
			return "{}";
		}
		JSONObject obj = new JSONObject();
		for (Entry<String, String> entry : entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				// A null value makes JSONObject.put remove the key, so such entries are left out;
				// a null key throws and is only printed, skipping that entry.
				obj.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj.toString();
	}

	/**
	 * 通过key获取值，保证请求参数没有null值
	 * @param key
	 * @return
	 */
	public String getValue(String key){
		// Starts as "" so an empty key, an absent key and a null value all give "" instead of
		// null.
		String value = "";
		if(StringUtils.isNotEmpty(key)){
			if(containsKey(key)){
				value = get(key) == null ? "" : get(key).toString();
			}
		}
		return value;
	}
}
