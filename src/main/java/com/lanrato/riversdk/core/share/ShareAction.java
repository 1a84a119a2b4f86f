/*
 * Sends an award image share to KakaoShare, FacebookShareManager or TwitterShare, chosen by the
 * SocialType given at construction. Subclasses supply the award host, the secret key and which
 * types are allowed. Each share builds a fresh Bundle with the host and key, loads it into the
 * chosen singleton and then starts the share. The singleton's code and message are passed to the
 * SDKCallback as a code and a one-entry map. dispose and onActivityResult go to all three
 * singletons whatever type this instance holds.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShareManager;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.twitter.TwitterShare;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装分享的抽象类
 */
public abstract class ShareAction {

	private Activity activity;
	private SocialType socialType;
	/**
	 * Called once per share result with the code unchanged and a map holding only "msg"; it must
	 * not be null.
	 */
	private SDKCallback callback;

	/**
	 * 初始化分享类，该类进行了单一渠道上的封装，
	 * 分享到渠道请调用此类方法{@code #shareImageWithAward}
	 *
	 * @param activity 当前Activity
	 * @param socialType 分享的渠道类型
	 * @param callback 分享回调
	 */
	public ShareAction(Activity activity, SocialType socialType, SDKCallback callback) {
		this.activity = activity;
		this.socialType = socialType;
		this.callback = callback;
	}

	/**
	 * 图片分享，需要传入奖励信息和截图路径。
	 *
	 * @param info 分享时传的奖励参数对象
	 * @param imageUrl 图片路径
	 */
	public void shareImageWithAward(ShareAwardInfo info, String imageUrl) {
		// The subclass check runs first; even when it accepts a type, only Kakao, Facebook and
		// Twitter are handled and the default branch throws.
		if (!isSupportShareAward(socialType)) {
			throw new IllegalArgumentException("the social type " + socialType + " is not supported to shareImageWithAward");
		}
		switch (socialType) {
			case KAKAO_TYPE:
				kakaoShareImageWithAward(info, imageUrl);
				break;
			case FACEBOOK_TYPE:
				fbShareImageWithAward(info, imageUrl);
				break;
			case TWITTER_TYPE:
				twitterShareImageWithAward(info, imageUrl);
				break;
			default:
				throw new IllegalArgumentException("the social type " + socialType + " is not supported to shareImageWithAward");
		}
	}

	private void fbShareImageWithAward(ShareAwardInfo info, String imageUrl) {
		Bundle config = new Bundle();
		// Facebook's config uses the key "FBSOCIAL_APP_HOST", while Kakao and Twitter use
		// "SOCIAL_APP_HOST"; each key must match what its manager reads.
		config.putString("FBSOCIAL_APP_HOST", getAwardHost());
		config.putString("SECRETKEY", getSecretKey());
		// Config is reloaded on every share, so the host and key from the subclass are read again
		// each time.
		FacebookShareManager.getInstance().loadConfig(config);
		FacebookShareManager.getInstance().share(activity, info, imageUrl, new AwardShareHelper.ShareResultListener() {

			@Override
			public void onFinished(int code, String msg) {
				// The listener's message, even if null, is stored under "msg" for the SDK
				// callback.
				Map<String, String> extra = new HashMap<>();
				extra.put("msg", msg);
				callback.onResult(code, extra);
			}
		});
	}

	private void kakaoShareImageWithAward(ShareAwardInfo info, String imageUrl) {
		Bundle config = new Bundle();
		config.putString("SOCIAL_APP_HOST", getAwardHost());
		config.putString("SECRETKEY", getSecretKey());
		KakaoShare.getInstance().init(config);
		KakaoShare.getInstance().shareAward(activity, info, imageUrl, new AwardShareHelper.ShareResultListener() {
			@Override
			public void onFinished(int code, String msg) {
				Map<String, String> extra = new HashMap<>();
				extra.put("msg", msg);
				callback.onResult(code, extra);
			}
		});
	}

	private void twitterShareImageWithAward(ShareAwardInfo info, String imageUrl) {
		Bundle config = new Bundle();
		config.putString("SOCIAL_APP_HOST", getAwardHost());
		config.putString("SECRETKEY", getSecretKey());
		// Unlike KakaoShare, TwitterShare's init also takes the activity.
		TwitterShare.getInstance().init(activity, config);
		TwitterShare.getInstance().share(activity, info, imageUrl, new AwardShareHelper.ShareResultListener() {
			@Override
			public void onFinished(int code, String msg) {
				Map<String, String> extra = new HashMap<>();
				extra.put("msg", msg);
				callback.onResult(code, extra);
			}
		});
	}

	/**
	 * 获取服务器地址
	 * @return 服务器地址
	 */
	protected abstract String getAwardHost();

	/**
	 * 获取密钥
	 * @return 密钥
	 */
	protected abstract String getSecretKey();

	/**
	 * 根据分享渠道，校验是否支持奖励分享
	 *
	 * @param type 分享的渠道类型
	 */
	protected abstract boolean isSupportShareAward(SocialType type);

	/**
	 * 释放资源
	 *
	 * @param context 当前Activity
	 */
	public void dispose(Context context) {
		// Releases all three share singletons, not only the one for this socialType.
		TwitterShare.getInstance().dispose(context);
		KakaoShare.getInstance().dispose(context);
		FacebookShareManager.getInstance().dispose(context);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Every share singleton receives the result, whichever type this action used.
		TwitterShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		KakaoShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		FacebookShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}
}
