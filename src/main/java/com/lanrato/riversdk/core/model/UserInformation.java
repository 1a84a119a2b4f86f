/*
 * Keeps the current user's login, token, role, language, deep-link and purchase state in one
 * singleton. Each value is cached in a field and, while the field holds its unset marker, read
 * lazily from LoginStorage or PurchaseDao through getContext. The markers differ by field: an
 * empty string, null, -1, 0 for sdkLocale and -99 for the logon status. Some setters write through
 * to storage (binding, language, locale, third platform, first run, deep link, logon status,
 * purchase flag and data), while the rest change memory only. clearUser resets the login and role
 * fields, and clearLocalData adds the deep-link and first-run reset.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginStorage;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 用户信息容器
 */
public class UserInformation {
	
	public static final String TAG = "UserInformation";
	
	
	//标志信息，判断UserInformation 是否已经初始化
	private boolean initialized = false ;
	
	//游戏接入时的标志信息
	private Context context = null ;
	/**
	 * Created in the constructor, and getLoginCache recreates it if it is null. Every storage
	 * access in this class goes through that getter.
	 */
	private LoginStorage loginCache;
	private PurchaseDao purchaseDao;
	/**
	 * null means not yet read. clearUser sets NULL_TYPE instead, which getUserType returns without
	 * reading storage.
	 */
	private UserType userType = null;
	/**
	 * Three states: -1 not yet read, 1 on, 0 off. bindStatus and purchaseFlag use the same scheme.
	 */
	private int autoLogon = -1;

	
	//用户相关信息
	private String loginAccount = "";
	private String userName = "";
	private String sessionToken = "";
	private String gameToken = "";
	private int bindStatus = -1; //绑定状态
	private String userId = "";
	private String userToken = "";


	private String serverCode = "";
	private String roleId = "";
	private String roleName = "";
	private String roleLevel = "";
    private String appLanguage = "";
    /**
     * 0 doubles as the unset marker, so a stored locale of 0 is read from storage again on every
     * getSdkLocale call.
     */
    private int sdkLocale = 0;
    private String thirdPlatform = "";
	private int firstRunFlag = -1;
	private int deepLinkFlag = -1;
	private String deepLinkUrl = "";
	//登录状态
	private int logonStatus = -99;


	//商店内购订单是否存在
	private int purchaseFlag = -1;

	//商店内购订单
	private StorePurchaseData storePurchaseData;

	private static volatile UserInformation instance ;
	/**
	 * Empty array used only as the monitor for getInstance.
	 */
	private static byte[] lock = new byte[0];

	/**
	 * Double-checked locking on lock. instance is volatile, so threads that skip the lock still
	 * see a fully built object.
	 */
	public static UserInformation getInstance(){
		if ( instance == null ){
			synchronized ( lock ){
				if ( instance == null ){
					instance = new UserInformation() ;
				}
			}
		}
		return instance;
	}

	private UserInformation(){
		//在无context的情况也需要用到此dao
		loginCache = new LoginStorage();
		//在无context的情况也需要用到此dao
		purchaseDao = new PurchaseDao();
	}
	/**
	 * Keeps the first application context (the given context itself while the application is
	 * still attaching and has none); later calls don't replace it.
	 */
	public void init(Context context){
		if (this.context == null){
			this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		}
		//有需要的时候才实例化
		getLoginCache();
		//有需要的时候才实例化
		getPurchaseDao();
		if ( !initialized ){
			
		}
	}
	/**
	 * Uses the context from init, or else the current activity's application context. Returns null
	 * if neither exists.
	 */
	public Context getContext(){
		if (context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
			context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
		}
		return context;
	}
	public LoginStorage getLoginCache(){
		if ( loginCache == null ){
			loginCache = new LoginStorage();
		}
		return loginCache;
	}
	public PurchaseDao getPurchaseDao(){
		if ( purchaseDao == null ){
			purchaseDao = new PurchaseDao();
		}
		return purchaseDao;
	}
	/**
	 * The string fields become null, userType becomes NULL_TYPE, and autoLogon and bindStatus
	 * return to -1, so isAutoLogon and isBound read storage again. Language, locale, third
	 * platform, deep link, logon status and purchase state are left as they are.
	 */
	public void clearUser(){
		this.userType = UserType.NULL_TYPE;
		this.autoLogon = -1;
		this.userToken = null;
		this.loginAccount = null;
		this.userId = null;
		this.bindStatus = -1;
		this.userName = null;
		this.sessionToken = null;
		this.gameToken = null;
		this.serverCode = null;
		this.roleName = null;
		this.roleId = null;
		this.roleLevel = null;
		getLoginCache().clearUser(getContext());
	}

	public UserType getUserType() {
		if(this.userType == null){
			this.userType = getLoginCache().getUserType(getContext());
		}
		return this.userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	/**
	 * Example: with autoLogon at -1 and storage saying true, the field becomes 1 and true is
	 * returned. Later calls skip storage until clearUser resets it to -1.
	 */
	public boolean isAutoLogon() {
		if (this.autoLogon == -1){
			this.autoLogon = getLoginCache().isAutoLogon(getContext()) ? 1 : 0;
		}
		return this.autoLogon == 1;
	}
	/**
	 * Memory only, like setLoginAccount, setUserId, setUserToken, setUserName, setSessionToken,
	 * setGameToken, setServerCode and the role setters; none of them writes to storage.
	 */
	public void setAutoLogon(boolean isAutoLogon){
		this.autoLogon = isAutoLogon ? 1 : 0;
	}
	public String getLoginAccount() {
		if ( StringUtils.isEmpty(this.loginAccount) ){
			this.loginAccount = getLoginCache().getLoginAccount(getContext());
		}
		return this.loginAccount;
	}
	public void setLoginAccount(String loginAccount){
		this.loginAccount = loginAccount;
	}
	/**
	 * Unlike the other getters, it has no storage fallback. It returns whatever setUserId last
	 * set, the initial empty string, or null after clearUser.
	 */
	public String getUserId(){
		return userId;
	}
	public void setUserId(String userId){ this.userId = userId; }
	public String getUserToken(){
		if ( StringUtils.isEmpty(this.userToken) ){
			this.userToken = getLoginCache().getUserToken(getContext());
		}
		return this.userToken;
	}
	public void setUserToken(String userToken){this.userToken = userToken;}
	public boolean isBound() {
		if(this.bindStatus == -1){
			this.bindStatus = getLoginCache().isBound(getContext()) ? 1 : 0;
		}
		return this.bindStatus == 1;
	}
	/**
	 * Writes through, so isBound and storage agree.
	 */
	public void setBound(boolean isBound) {
		this.bindStatus = isBound ? 1 : 0;
		getLoginCache().setBound(getContext(),isBound);
	}

	public String getUserName() {
		if ( StringUtils.isEmpty(this.userName) ){
			this.userName = getLoginCache().getUserName(getContext());
		}
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionToken() {
		if ( StringUtils.isEmpty(this.sessionToken) ){
			this.sessionToken = getLoginCache().getSessionToken(getContext());
		}
		return this.sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getGameToken(){
		if (StringUtils.isEmpty(gameToken)){
			this.gameToken = getLoginCache().getGameToken(getContext());
		}
		return this.gameToken;
	}
	public void setGameToken(String gameToken){
		this.gameToken = gameToken;
	}
	public String getServerCode(){
		if (StringUtils.isEmpty(this.serverCode)){
			this.serverCode = getLoginCache().getServerCode(getContext());
		}
		return this.serverCode;
	}
	public void setServerCode(String serverCode){
		this.serverCode = serverCode;
	}
	public String getRoleId(){
		if (StringUtils.isEmpty(this.roleId)){
			this.roleId = getLoginCache().getRoleId(getContext());
		}
		return this.roleId;
	}
	public void setRoleId(String roleId){
		this.roleId = roleId;
	}
	public String getRoleName(){
		if (StringUtils.isEmpty(this.roleName)){
			this.roleName = getLoginCache().getRoleName(getContext());
		}
		return this.roleName;
	}
	public void setRoleName(String roleName){this.roleName = roleName; }
	public String getRoleLevel(){
		if (StringUtils.isEmpty(this.roleLevel)){
			this.roleLevel = getLoginCache().getRoleLevel(getContext());
		}
		return this.roleLevel;
	}
	public void setRoleLevel(String roleLevel){
		this.roleLevel = roleLevel;
	}
    public String getAppLanguage(){
        if (StringUtils.isEmpty(this.appLanguage)){
            this.appLanguage = getLoginCache().getAppLanguage(getContext());
        }
        return this.appLanguage;
    }
    public void setAppLanguage(String appLanguage){
        this.appLanguage = appLanguage;
        getLoginCache().setAppLanguage(getContext(),appLanguage);
    }

    public int getSdkLocale(){
        if (this.sdkLocale == 0){
            this.sdkLocale = getLoginCache().getSdkLocale(getContext());
        }
        return this.sdkLocale;
    }
    public void setSdkLocale(int sdkLocale){
        this.sdkLocale = sdkLocale;
        getLoginCache().setSdkLocale(getContext(),sdkLocale);
    }

	public String getThirdPlatform(){
		if (StringUtils.isEmpty(this.thirdPlatform)){
			this.thirdPlatform = getLoginCache().getThirdPlatform(getContext());
		}
		return this.thirdPlatform;
	}
	public void setThirdPlatform(String thirdPlatform){
		this.thirdPlatform = thirdPlatform;
		getLoginCache().setThirdPlatform(getContext(),thirdPlatform);
	}

	/**
	 * -1 triggers a storage read. After clearLocalData, the value is 0 in both memory and storage.
	 */
	public int getFirstRunFlag(){
		if ( this.firstRunFlag == -1 ){
			this.firstRunFlag = getLoginCache().getFirstRunFlag(getContext());
		}
		return this.firstRunFlag;
	}
	public void setFirstRunFlag(int firstRunFlag){
		this.firstRunFlag = firstRunFlag;
		getLoginCache().setFirstRunFlag(getContext(),firstRunFlag);
	}

	public int getDeepLinkFlag() {
		if(this.deepLinkFlag == -1){
			this.deepLinkFlag = getLoginCache().getDeepLinkFlag(getContext());
		}
		return this.deepLinkFlag;
	}

	/**
	 * The context argument is not used; storage goes through getContext(). setDeepLinkUrl works the
	 * same way.
	 */
	public void setDeepLinkFlag(Context context,int deepLinkFlag) {
		this.deepLinkFlag = deepLinkFlag;
		getLoginCache().setDeepLinkFlag(getContext(),deepLinkFlag);
	}

	public String getDeepLinkUrl() {
		if ( StringUtils.isEmpty( this.deepLinkUrl ) ){
			this.deepLinkUrl = getLoginCache().getDeepLinkUrl(getContext());
		}
		return this.deepLinkUrl;
	}
	public void setDeepLinkUrl(Context context,String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
		getLoginCache().setDeepLinkUrl(getContext(),deepLinkUrl);
	}

	/**
	 * -99 marks a status not yet read, so any stored status, including -1 or 0, is cached after
	 * the first call.
	 */
	public int getLogonStatus() {
		if(this.logonStatus == -99){
			this.logonStatus = getLoginCache().getLogonStatus(getContext());
		}
		return logonStatus;
	}

	public void setLogonStatus(int logonStatus) {
		this.logonStatus = logonStatus;
		getLoginCache().setLogonStatus(getContext(),logonStatus);
	}

	/**
	 * Checks the field directly, not getDeepLinkUrl(), so a deep-link URL that is only in storage
	 * counts as empty and is reset. The deep-link flag and URL survive only when a URL is
	 * already in memory. firstRunFlag is always set to 0.
	 */
	public void clearLocalData(Context context){
		clearUser();
		if (StringUtils.isEmpty(deepLinkUrl)) {
			setDeepLinkFlag(context, 0);
			setDeepLinkUrl(context, "");
		}
		setFirstRunFlag(0);
	}

	/**
	 * Stores 1 or 0 in memory and passes the boolean on to PurchaseDao.
	 */
	public void setPurchaseFlag(boolean purchaseFlag){
		this.purchaseFlag = purchaseFlag ? 1 : 0 ;
		getPurchaseDao().setPurchaseFlag(getContext(),purchaseFlag);
	}
	public boolean isPurchaseFlag(){
		if(this.purchaseFlag == -1){
			this.purchaseFlag = getPurchaseDao().isPurchaseFlag(getContext()) ? 1 : 0;
		}
		return purchaseFlag == 1;
	}
	/**
	 * Asks PurchaseDao directly and ignores the cached storePurchaseData field, so the answer
	 * reflects storage, not the in-memory copy.
	 */
	public boolean hasStorePurchaseData(){
		return !getPurchaseDao().isStorePurchaseDataEmpty(getContext());
	}
	public void setStorePurchaseData(StorePurchaseData storePurchaseData){
		this.storePurchaseData = storePurchaseData ;
		getPurchaseDao().setStorePurchaseData(getContext(),storePurchaseData);
	}
	/**
	 * null means not loaded. If storage also returns null, the next call reads storage again.
	 */
	public StorePurchaseData getStorePurchaseData(){
		if ( this.storePurchaseData == null ){
			this.storePurchaseData = getPurchaseDao().getStorePurchaseData(getContext()) ;
		}
		return this.storePurchaseData;
	}
	/**
	 * Clears both the field and storage, so the next getStorePurchaseData reads from PurchaseDao.
	 */
	public void clearStorePurchaseData(){
		this.storePurchaseData = null;
		getPurchaseDao().clearStorePurchaseData(getContext());
	}
}
