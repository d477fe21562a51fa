/*
 * Static helpers for a watch companion app: they post user, sport, heart-rate and daily-health
 * data to a server, load tip text, show toasts and dialogs, read locale, network and package
 * details, and format distances. Each request method builds a lenient JSON string with every value
 * escaped by JSONObject.quote, parses it into its own static JSONObject field, and passes it to
 * RequestSender.sendBody with an anonymous BaseRequest. In each of those callbacks, success means
 * the response's "result" string is exactly "1". All request methods send with appContext, so init
 * must run before any of them. For distances, calculateDistanceText picks an algorithm from
 * firmware versions and formatDistance truncates the result to two decimals.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.service.CommandBuilder;

import com.android.volley.NetworkError;
import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.store.UserSettings;
import dialog.AlertDialogBuilder;
import util.Logger;
import util.NetworkChecker;
import util.PrefsUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchUtils {
	/**
	 * Used as the Logger tag by several methods and also passed as the request tag in loadWarmTip,
	 * where the other request methods pass "".
	 */
	protected static final String LOG_TAG = "BengXinUtils";
	/**
	 * Every request method posts to this field at call time, so reassigning it changes the target
	 * of all later requests.
	 */
	public static String baseUrl = "https://app.fitband.example/zh";

	public static final String watchUrlBase = "https://watch.fitband.example/"
			+ "zh_watch/";
	/**
	 * 获取固件升级版本的地址
	 */
	public static final String firmwareVersionUrl = watchUrlBase
			+ "ffit/firmware/getFirewareUpgradeVersion";

	private static String appKey = "YOUR_APP_KEY";
	/**
	 * Shared by all changeNickname calls; each call replaces it with the newly parsed body before
	 * sending.
	 */
	private static JSONObject nameRequest;
	/**
	 * Set only by init; the request methods and uploadSportData's uid lookup all read it.
	 */
	private static Context appContext;
	public static String cachedValue1 = "0";
	public static String cachedValue2 = "0";
	public static String cachedValue3 = "0";
	public static String cachedValue4 = "0";
	public static String cachedValue5 = "0";
	public static String cachedValue6 = "0";
	private static String cachedText1;

	private static String cachedText2;
	private static JSONObject cachedJson;

	/** 应用启动时设置，供无 Context 参数的网络请求使用 */
	public static void init(Context context) {
		// Keeps the application context instead of the caller's, so this long-lived static field
		// does not hold on to an Activity.
		appContext = context.getApplicationContext();
	}

	public static void changeNickname(Context context, final String nickname,
			final Dialog dialog, final TextView textView) {
		// Falls back to "" when no uid is stored, and the request is still sent with an empty
		// c_uid.
		String uid = PrefsUtil.getString(context, "uid", "");
		// 参数：c_name = 昵称
		String postBody = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:" + JSONObject.quote(uid)
				+ ",c_name:" + JSONObject.quote(nickname) + "}}";
		// org.json accepts the unquoted keys in this body; JSONObject.quote wraps and escapes the
		// values, so a nickname that contains quotes cannot break the structure.
		try {
			nameRequest = new JSONObject(postBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(appContext, baseUrl, "", nameRequest,
				new BaseRequest(appContext, BaseRequest.successListener, BaseRequest.errorListener) {
					@Override
					public void onSuccessResponse(JSONObject result) {
						// optString returns "" when "result" is missing, so a response without it
						// goes to the failure toast.
						if ("1".equals(result
								.optString("result"))) {
							Toast.makeText(context, R.string.change_ok,
									Toast.LENGTH_SHORT).show();
							// The new name is saved locally and shown only after the server
							// confirms, so a rejected change leaves the stored name and the label
							// as they were.
							PrefsUtil.putString(context, "username", nickname);
							textView.setText(nickname);
							dialog.dismiss();
							System.out.println("修改用户昵称 = result_name "
									+ " = " + "aaaaaaaaaaa");
						} else {
							Toast.makeText(context, R.string.change_defeat,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						Toast.makeText(context, R.string.net_worse_try_again,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 上传运动数据
	 */
	private static JSONObject sportRequest;

	public static void uploadSportData(String modeCode, String startTime,
			String endTime, String dataValue1, String dataValue2,
			String dataValue3, String dataValue4, String dataValue5,
			String dataValue6, String address, String frequency, String latitude,
			String longitude, String pointValue1, String pointValue2,
			String pointValue3, String pointValue4, String pointValue5,
			String pointValue6, String pointValue7) {
		// The uid comes from preferences through appContext, unlike uploadHeartRateAlert, which
		// takes it as an argument.
		String uid = PrefsUtil.getString(appContext, "uid", "");

		// mData holds one record with eight item codes, where a00105 and a00106 are always sent as
		// "0" and the six data values fill the rest in order. pData holds one location record
		// whose timestamp reuses endTime, whose city, country, county and province are always
		// empty, and which carries the seven point values.
		String postBody = "{c:\"ctl000004\",m:\"uD\","
				+ "data:{mData:[{c_uid:" + JSONObject.quote(uid) + ",c_mode_cde:" + JSONObject.quote(modeCode)
				+ ",c_start_tm:" + JSONObject.quote(startTime) + ",c_end_tm:" + JSONObject.quote(endTime)
				+ "," + "c_type:\"0\"," + "data_array:["
				+ "{c_item_cde:\"a00101\",c_value:" + JSONObject.quote(dataValue1) + "},"
				+ "{c_item_cde:\"a00102\",c_value:" + JSONObject.quote(dataValue2) + "},"
				+ "{c_item_cde:\"a00103\",c_value:" + JSONObject.quote(dataValue3) + "},"
				+ "{c_item_cde:\"a00104\",c_value:" + JSONObject.quote(dataValue4) + "},"
				+ "{c_item_cde:\"a00105\",c_value:\"0\"},"
				+ "{c_item_cde:\"a00106\",c_value:\"0\"},"
				+ "{c_item_cde:\"a00107\",c_value:" + JSONObject.quote(dataValue5) + "},"
				+ "{c_item_cde:\"a00108\",c_value:" + JSONObject.quote(dataValue6) + "}"
				+ "]}]," + "pData:[{" + "c_uid:" + JSONObject.quote(uid) + "," + "c_mode_cde:"
				+ JSONObject.quote(modeCode) + "," + "c_address:" + JSONObject.quote(address) + "," + "c_city:\"\","
				+ "c_country:\"\"," + "c_county:\"\"," + "c_data_tm:" + JSONObject.quote(endTime)
				+ "," + "c_frequency:" + JSONObject.quote(frequency) + "," + "c_lat:" + JSONObject.quote(latitude)
				+ "," + "c_lng:" + JSONObject.quote(longitude) + "," + "c_province:\"\","
				+ "data_array:[{c_point_cde:\"p001\",c_value:" + JSONObject.quote(pointValue1)
				+ "}," + "{c_point_cde:\"p002\",c_value:" + JSONObject.quote(pointValue2) + "},"
				+ "{c_point_cde:\"p003\",c_value:" + JSONObject.quote(pointValue3) + "},"
				+ "{c_point_cde:\"p004\",c_value:" + JSONObject.quote(pointValue4) + "},"
				+ "{c_point_cde:\"p005\",c_value:" + JSONObject.quote(pointValue5) + "},"
				+ "{c_point_cde:\"p006\",c_value:" + JSONObject.quote(pointValue6) + "},"
				+ "{c_point_cde:\"p007\",c_value:" + JSONObject.quote(pointValue7) + "}"
				+ "]}]}}";
		try {
			sportRequest = new JSONObject(postBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The outcome is only logged; nothing is retried or reported to the caller.
		RequestSender.sendBody(appContext, baseUrl, "", sportRequest,
				new BaseRequest(appContext, BaseRequest.successListener, BaseRequest.errorListener) {
					@Override
					public void onSuccessResponse(JSONObject result) {
						// 返回值为1表示成功，反之表示失败
						if ("1".equals(result
								.optString("result"))) {
							Logger.log("sport------------", "上传数据成功");
						} else {
							Logger.log("sport------------", "上传数据失败");
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						Logger.log("sport------------", "上传数据失败");
					}
				});
	}

	/**
	 * 运动后的心率异常------
	 * 
	 * @param uid
	 *            用户手机key
	 * @param heartRate
	 *            心率数据
	 */
	private static JSONObject heartRateRequest;

	public static void uploadHeartRateAlert(String uid, String heartRate) {
			
		// The uid is taken from the argument rather than from stored preferences.
		String postBody = "{c:\"ctl000015\",m:\"eC\","
				+ "data:{c_uid:"+JSONObject.quote(uid)+"," 
				+ "heartRate:"+JSONObject.quote(heartRate)+"}}";
		try {
			heartRateRequest = new JSONObject(postBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(appContext, baseUrl, "", heartRateRequest,
				new BaseRequest(appContext, BaseRequest.successListener, BaseRequest.errorListener) {
					@Override
					public void onSuccessResponse(JSONObject result) {
						if ("1".equals(result
								.optString("result"))) {
							Logger.log(LOG_TAG, "运动后的心率异常，发送短信成功");
						} else {
							Logger.log(LOG_TAG, "运动后的心率异常，发送短信失败");
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						Logger.log(LOG_TAG, "运动后的心率异常，发送短信失败");
					}
				});

	}
    private  static JSONObject healthRequest;
	/**
	 * 每天健康信息上传
	 * @param uid 手机key
	 * @param date 当前时间
	 * @param distance 路程
	 * @param hourlySteps c_motion 字段：24 小时步数
	 * @param sleepMinutes 睡眠时长
	 *  @param steps 步数
	 * @param temperature c_temperature 字段
	 *  @param heartList c_totalscore 字段：心率列表
	 * @param ultraviolet c_ultraviolet 字段
	 * 
	 *  @param calories 消耗卡路里
	 *  @param sleepOriginal c_sleep_original 字段
	 *  @param sleepDuration c_sleep_alltime 字段
	 *  @param topHeart c_sleep_top_heartrate 字段
	 */
	
	public static void uploadDailyHealth(String uid, String date,String distance,
			String hourlySteps, String sleepMinutes, String steps,
			 String temperature,String heartList,String ultraviolet,
			String calories,String sleepOriginal,String sleepDuration,String topHeart) {
		
		// The data array always has two elements: the full health record, then a second object
		// with the same uid and an empty data array.
		String postBody = "{c:\"ctl000016\",m:\"hpi\",data:[{c_uid:"+JSONObject.quote(uid)+",c_date:"+JSONObject.quote(date)+",c_distance:"+JSONObject.quote(distance) +
				",c_motion:"+JSONObject.quote(hourlySteps)+",c_sleep:"+JSONObject.quote(sleepMinutes)+",c_step:"+JSONObject.quote(steps)+",c_temperature:"+JSONObject.quote(temperature)+"," +
				"c_totalscore:"+JSONObject.quote(heartList)+",c_ultraviolet:"+JSONObject.quote(ultraviolet)+",c_calorie:"+JSONObject.quote(calories)+",c_sleep_original:"+JSONObject.quote(sleepOriginal)+"," +
				"c_sleep_alltime:"+JSONObject.quote(sleepDuration)+",c_sleep_top_heartrate:"+JSONObject.quote(topHeart)+"},{c_uid:"+JSONObject.quote(uid)+",data:[]}]}";
		
		
		try {
			healthRequest = new JSONObject(postBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(appContext, baseUrl, "", healthRequest,
				new BaseRequest(appContext, BaseRequest.successListener, BaseRequest.errorListener) {
					@Override
					public void onSuccessResponse(JSONObject result) {
						if ("1".equals(result
								.optString("result"))) {
							Logger.log(LOG_TAG, "提交成功");
						} else {
							Logger.log(LOG_TAG, "提交失败");
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						Logger.log(LOG_TAG, "提交时服务器错误");
					}
				});

	}

	public static void showToast(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		// The toast is centred on screen with no offset; the String overload below does the same.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showNetworkError(Context context) {
		// The dialog appears only when NetworkChecker reports no network, so with a connection
		// this method does nothing.
		if (!NetworkChecker.isNetworkAvailable(context)) {
			new AlertDialogBuilder(context).builder().setMessage(R.string.net_worse_try_again)
					.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}
	/**
	 * 温馨提示
	 * @param type
	 * @param tipView
	 */
	public static void loadWarmTip(final String type, final TextView tipView) {
		// The type string is sent as is and also picks the fallback text below, so one value must
		// serve both uses.
		String postBody = "{c:\"ctl000001\",m:\"gTip\","
				+ "data:{type:" + JSONObject.quote(type) +  "}}";
		try {
			tipRequest = new JSONObject(postBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(appContext, baseUrl, LOG_TAG,
				tipRequest, new BaseRequest(appContext,
						BaseRequest.successListener, BaseRequest.errorListener) {
					@Override
					public void onSuccessResponse(JSONObject result) {
						Logger.log("温馨提示-------------", result.toString());
						// 返回值为1表示成功，反之表示失败
						if ("1".equals(result
								.optString("result"))) {
							// On success the tip view shows the server's "data" string, which is
							// "" if that key is missing.
							String data = result.optString("data");
							tipView.setText(data);
						} else {
							// On a failed result the view falls back to built-in text for the
							// types "heart", "en_heart", "sleep" and "en_sleep"; any other type
							// leaves the view unchanged.
							if(type.equals("heart")){
								tipView.setText("静息心率指完全放松时一分钟内的心跳次数。 测量静息心率的最佳时间是经过一晚充分睡眠，清晨起床之前。平均静息心率为 60-80 次/分钟。体能情况较好的人静息心率一般较低。 静息心率通常随着年龄增加而上升。");	
							} else if (type.equals("en_heart")){
									tipView.setText("But a heart rate lower than 60 doesn’t necessarily signal a medical problem. It could be the result of taking a drug such as a beta blocker. A lower heart rate is also common for people who get a lot of physical activity or are very athletic. Active people often have lower heart rates because their heart muscle is in better condition and doesn’t need to work as hard to maintain a steady beat.");
							} else if (type.equals("sleep")){
								tipView.setText("晚餐后至少三小时才能上床睡觉，这样可以给你的胃留出足够的时间消化，你也不会因为胃灼热、糖或咖啡因等能量而一直保持清醒状态。");	
							} else if (type.equals("en_sleep")){
								tipView.setText("Sleeping well means more to our overall well-being than simply avoiding irritability. A lack of sleep can contribute to depression, A good night’s sleep can really help a moody person decrease their anxiety. You get more emotional stability with good sleep.If you think the long hours put in during the week are the cause of your anxiety or impatience, sleep cannot necessarily be made up during the weekend.");
							}
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						Logger.log("温馨提示-------------", "失败");
						// A network error uses the same four fallback texts as a failed result.
						if (type.equals("heart")) {
							tipView.setText("静息心率指完全放松时一分钟内的心跳次数。 测量静息心率的最佳时间是经过一晚充分睡眠，清晨起床之前。平均静息心率为 60-80 次/分钟。体能情况较好的人静息心率一般较低。 静息心率通常随着年龄增加而上升。");
						} else if (type.equals("en_heart")) {
							tipView.setText("But a heart rate lower than 60 doesn’t necessarily signal a medical problem. It could be the result of taking a drug such as a beta blocker. A lower heart rate is also common for people who get a lot of physical activity or are very athletic. Active people often have lower heart rates because their heart muscle is in better condition and doesn’t need to work as hard to maintain a steady beat.");
						} else if (type.equals("sleep")) {
							tipView.setText("晚餐后至少三小时才能上床睡觉，这样可以给你的胃留出足够的时间消化，你也不会因为胃灼热、糖或咖啡因等能量而一直保持清醒状态。");
						} else if(type.equals("en_sleep")){
							tipView.setText("Sleeping well means more to our overall well-being than simply avoiding irritability. A lack of sleep can contribute to depression, A good night’s sleep can really help a moody person decrease their anxiety. You get more emotional stability with good sleep.If you think the long hours put in during the week are the cause of your anxiety or impatience, sleep cannot necessarily be made up during the weekend.");
						}
					}
				});
	}
	private static JSONObject tipRequest;
	
	/**
	 * 返回中文版本标示
	 */
	public static boolean isChineseLocale(Context context) {
		//判断当前的语言类型和地区
		Locale currentLocale=context.getResources().getConfiguration().locale;
		String language = currentLocale.getLanguage();
		// The country is lowercased so that "CN" and "cn" both match the check below.
		String country = currentLocale.getCountry().toLowerCase();
		System.out.println("当前语言类型 = " + language + "地区 = " + country);
		
		// True only for Chinese with a country ending in "cn"; for example zh_TW gives false.
		if (language.endsWith("zh") && country.endsWith("cn")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 返回中文版本标示
	 */
	public static boolean isChinese(Context context) {
		Locale currentLocale = context.getResources().getConfiguration().locale;
		String language = currentLocale.getLanguage();
		// Matches any Chinese locale whatever the country, unlike isChineseLocale.
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取系统语言标示
	 */
	public static int getLanguageCode(Context context) {
		int result = 0;
		Locale currLocale = context.getResources().getConfiguration().locale;
		String languageStr = currLocale.getLanguage();
		System.out.println("语言输出 language = " + languageStr);

		// The checks use endsWith on the language code and go in order; a language not listed,
		// such as "nl", keeps result 0, the same code as English.
		if (languageStr.endsWith("en")) {
			result = 0; // 英文
		} else if (languageStr.endsWith("zh")) {
			// Chinese splits into 1 for a CN country and 2 for every other country, so zh_HK
			// returns 2.
			if (isChineseLocale(context)) {
				result = 1; // 中文简体
			} else {
				result = 2; // 中文繁体
			}
		} else if (languageStr.endsWith("zh")) {
			result = 1;
		} else if (languageStr.endsWith("ja")) {
			result = 3;// 日语
		} else if (languageStr.endsWith("fr")) {
			result = 4;// 法语
		} else if (languageStr.endsWith("de")) {
			result = 5;// "de"德语
		} else if (languageStr.endsWith("it")) {
			result = 6;// 意大利语
		} else if (languageStr.endsWith("es")) {
			result = 7;// 西班牙语
		} else if (languageStr.endsWith("ru")) {
			result = 8;// 俄语
		} else if (languageStr.endsWith("pt")) {
			result = 9;// 葡萄牙语
		} else if (languageStr.endsWith("ms")) {
			result = 10;// 马来语
		} else if (languageStr.endsWith("ko")) {
			result = 11;// 韩语
		} else if (languageStr.endsWith("pl")) {
			result = 12;// 波兰语
		} else if (languageStr.endsWith("th")) {
			result = 13;// 泰语
		} else if (languageStr.endsWith("ro")) {
			result = 14;// 罗马尼亚语
		} else if (languageStr.endsWith("bg")) {
			result = 15;// 保加利亚语
		} else if (languageStr.endsWith("hu")) {
			result = 16;// 匈牙利语
		} else if (languageStr.endsWith("tr")) {
			result = 17;// 土耳其语
		} else if (languageStr.endsWith("cs")) {
			result = 18;// 捷克语
		} else if (languageStr.endsWith("sk")) {
			result = 19;// 斯洛伐克语
		}

		System.out.println("语言输出 result = " + result);
		return result;
	}

	/**
	 * 获取当前app版本号
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any failure, while success returns the package's versionName as it
			// is.
			return null;
		}
		return versionName;
	}

	/**
	 * 获取当前网络模式
	 */
	public static String getNetworkType(Context context) {
		String netType = "";
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// With no active or no connected network the result is "", which callers must tell apart
		// from a real type.
		if ((info == null) || (!info.isConnected())) {
			Log.e("cocos2d-x", "Network Type : " + netType);
			return netType;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "WIFI";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			// The subtype name is kept as the result unless the switch below maps the subtype to
			// "2G", "3G" or "4G".
			netType = info.getSubtypeName();
			Log.e("cocos2d-x", "Network getSubtypeName : " + netType);

			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			{
				netType = "2G";
				break;
			}
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			{
				netType = "3G";
				break;
			}
			case TelephonyManager.NETWORK_TYPE_LTE:
			{
				netType = "4G";
				break;
			}
			default: {
				// 其余子类型按名称判断是否为 3G
				if (netType.equalsIgnoreCase("TD-SCDMA")
						|| netType.equalsIgnoreCase("WCDMA")
						|| netType.equalsIgnoreCase("CDMA2000")
				) {
					netType = "3G";
				}
			}
			}

			Log.e("cocos2d-x", "Network getSubtype : "
					+ Integer.valueOf(subType).toString());
		}
		// A connection that is neither Wi-Fi nor mobile also returns "", the same as no
		// connection.
		Log.e("cocos2d-x", "Network Type : " + netType);
		return netType;
	}

	/**
	 * 根据key从AndroidManifest.xml中取出相应值 使用系统方法AppInfo.metaData
	 */
	public static String getMetaData(Context context, String key) {
		String value = null;
		// Returns null for null arguments, a missing package, or a key absent from the manifest
		// metadata.
		if (context == null || key == null) {
			return null;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context
					.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				value = appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * float按指定位数截取小数的方法
	 * 
	 * @param decimalLength
	 *            想要小数点保留的位数
	 * @param value
	 *            想要处理的数字
	 * @return 需要的字符串
	 */

	public static String formatFloat(int decimalLength, float value) {
		// The default DecimalFormat pattern has no minimum fraction digits, so trailing zeros are
		// dropped: 2.5f with two digits gives "2.5".
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decimalLength);
		// A grouping size of 0 turns off thousands separators, so 12345.6f gives "12345.6" rather
		// than "12,345.6".
		df.setGroupingSize(0);
		// FLOOR rounds toward negative infinity: 3.14159f with two digits gives "3.14", but
		// -1.231f gives "-1.24".
		df.setRoundingMode(RoundingMode.FLOOR);
		// Float.toString gives the shortest decimal form of the float, so 0.1f becomes exactly 0.1
		// and not its longer binary expansion.
		return df.format(new BigDecimal(Float.toString(value)));
	}

	/**
	 * 取出两位小数
	 * 
	 */
	public static String formatDistance(float value) {
		System.out.println("距离问题 算法验证 = value = " + value);
		 // RoundingMode.DOWN truncates toward zero: 1.239f becomes 1.23 and -1.239f becomes -1.23.
		 BigDecimal truncated = new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.DOWN); // 截取两位小数
		
        // The "0.00" pattern keeps two decimals, so 0.5f gives "0.50".
        DecimalFormat df2 = new DecimalFormat("0.00");
        System.out.println("距离问题 = GetTwoFormat result = " + truncated);
		String result = df2.format(truncated);
		// Locales that use a comma as the decimal separator would print "1,23"; the replace forces
		// "1.23".
		return result.replace(",", ".");
	}

	/**
	 * Returns the distance for a step count as a two-decimal string. The steps argument must parse
	 * as a decimal integer, otherwise Integer.valueOf throws NumberFormatException. The caller
	 * must pass a non-null settings and appPreferences.
	 */
	public static String calculateDistanceText(AppPreferences appPreferences,
			UserSettings settings, String steps) {
		String resultDistance = "";

		// 取出固件版本
		int softVersion = 0;
		int hardVersion = 0;
		int softwareVersion = settings.getSoftwareVersion();
		int hardwareVersion = settings.getHardwareVersion();
		// Stored firmware versions count only when both are above 1; otherwise both become 0. For
		// example software 1 and hardware 30 become 0 and 0, which takes the default-distance
		// branch.
		if (softwareVersion > 1 && hardwareVersion > 1) {
			softVersion = settings.getSoftwareVersion();
			hardVersion = settings.getHardwareVersion();
		} else {
			softVersion = 0;
			hardVersion = 0;
		}

		// 取出身高
		int height = 170;
		// A stored height of 0 is treated as unset and replaced by 170.
		if (appPreferences.getHeight() != 0) {
			height = appPreferences.getHeight();
		} else {
			height = 170;
		}

		// 取出步数
		int stepCount = Integer.valueOf(steps);

		// Software 42 with hardware 26 always uses algorithm 2, whatever getAlgorithmType returns.
		if (softVersion == 42 && hardVersion == 26) {
			System.out.println("固件返回值 = " + "算法2");
			// Each branch divides the CommandBuilder result by 1.61 and then truncates it with
			// formatDistance.
			float distance = CommandBuilder.distanceByAlgorithm2(height, stepCount) / 1.61f;
			resultDistance = formatDistance(distance);
		} else {
			// Hardware 15 or above follows the stored algorithm type: 1 selects algorithm 2, and
			// any other value selects algorithm 1.
			if (hardVersion >= 15) {
				System.out.println("固件返回值 = " + "大于25");
				if (settings.getAlgorithmType() == 1) {
					System.out.println("固件返回值 = " + "算法2");
					float distance = CommandBuilder.distanceByAlgorithm2(height, stepCount) / 1.61f;
					resultDistance = formatDistance(distance);
				} else {
					System.out.println("固件返回值 = " + "算法1");
					float distance = CommandBuilder.distanceByAlgorithm1(height, stepCount) / 1.61f;
					resultDistance = formatDistance(distance);
				}
			} else {
				System.out.println("固件返回值 = " + "小于25");
				// Hardware below 15, including versions reset to 0 above, uses defaultDistance,
				// which ignores height.
				float distance = CommandBuilder.defaultDistance(stepCount) / 1.61f;
				resultDistance = formatDistance(distance);
			}
		}
		return resultDistance;
	}

	public static String formatDecimal(int decimalLength, float value) {
		// Gives the same result as formatFloat, including FLOOR rounding and dropped trailing
		// zeros.
		return formatFloat(decimalLength, value);
	}
}
