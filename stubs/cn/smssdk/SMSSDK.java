// Stand-in for Mob's SMSSDK (not served by any registry): phone number checks by text message.
// It sends nothing: getVerificationCode keeps a generated code that a test reads with getCode,
// and submitVerificationCode accepts only that code for that phone; its smart check passes only
// a phone that a test marks with passSmartCheck. Results go to the EventHandlers registered when
// the main thread next runs, as the service's answers come after the call.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

public class SMSSDK {
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	public static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final ArrayList<EventHandler> HANDLERS = new ArrayList<EventHandler>();
	/** Country code and phone to the code last made for them. */
	private static final HashMap<String, String> CODES = new HashMap<String, String>();
	private static final Random RANDOM = new Random();
	/** Country code and phone of the phones that pass the smart check. */
	private static final HashSet<String> SMART = new HashSet<String>();
	/** The zones it texts, each with the pattern of the phone numbers there. */
	private static final String[][] COUNTRIES = { { "86", "^1[3-9]\\d{9}$" }, { "852", "^[4-9]\\d{7}$" },
			{ "853", "^6\\d{7}$" }, { "886", "^9\\d{8}$" }, { "65", "^[89]\\d{7}$" }, { "60", "^1\\d{8,9}$" },
			{ "66", "^[689]\\d{8}$" }, { "81", "^[789]0\\d{8}$" }, { "82", "^1\\d{9,10}$" }, { "1", "^[2-9]\\d{9}$" },
			{ "44", "^7\\d{9}$" }, { "33", "^[67]\\d{8}$" }, { "49", "^1[5-7]\\d{8,9}$" }, { "39", "^3\\d{8,9}$" },
			{ "34", "^[67]\\d{8}$" }, { "7", "^9\\d{9}$" }, { "61", "^4\\d{8}$" }, { "64", "^2\\d{7,9}$" },
			{ "91", "^[6-9]\\d{9}$" } };

	/**
	 * The key and secret are ignored here; the SDK registers the app with them.
	 */
	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		HANDLERS.remove(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		HANDLERS.clear();
	}

	/** Answers the countries it texts, each a map of its "zone" (no "+") and its "rule". */
	public static void getSupportedCountries() {
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		for (String[] zone : COUNTRIES) {
			HashMap<String, Object> country = new HashMap<String, Object>();
			country.put("zone", zone[0]);
			country.put("rule", zone[1]);
			countries.add(country);
		}
		afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	/** Makes a new four-digit code for the phone; data: whether the phone passed the smart check. */
	public static void getVerificationCode(String country, String phone) {
		boolean smart;
		synchronized (SMSSDK.class) {
			CODES.put(country + " " + phone, String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
			smart = SMART.contains(country + " " + phone);
		}
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, smart);
	}

	/**
	 * Completes, with no data (callers read none), for the code last made for that phone; else an
	 * error whose message is JSON.
	 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent = getCode(country, phone);
		if (sent != null && sent.equals(code)) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	/** Test hook: the code last made for that country code and phone, or null. */
	public static synchronized String getCode(String country, String phone) {
		return CODES.get(country + " " + phone);
	}

	/** Test hook: the smart check passes that phone (country code as the app sends it) from now on. */
	public static synchronized void passSmartCheck(String country, String phone) {
		SMART.add(country + " " + phone);
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ArrayList<EventHandler> handlers;
				synchronized (SMSSDK.class) {
					handlers = new ArrayList<EventHandler>(HANDLERS);
				}
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
