// Stand-in for Mob's SMSSDK (not served by any registry): phone number checks by text message.
// It sends nothing: getVerificationCode keeps a generated code that a test reads with getCode,
// and submitVerificationCode accepts only that code for that phone. Results go to every
// registered EventHandler on the calling thread.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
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

	/**
	 * Answers an empty list of countries ("zone" and "rule" maps): the stand-in texts no
	 * country.
	 */
	public static void getSupportedCountries() {
		afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE,
				new ArrayList<HashMap<String, Object>>());
	}

	/** Makes a new four-digit code for the phone; data false: not passed by smart check. */
	public static void getVerificationCode(String country, String phone) {
		synchronized (SMSSDK.class) {
			CODES.put(country + " " + phone, String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
		}
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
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

	private static void afterEvent(int event, int result, Object data) {
		ArrayList<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(HANDLERS);
		}
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
