// Stand-in for umeng push (not served by any registry): registers nothing with anybody. enable
// makes a device token and hands it to the register callback; the aliases the app gives are kept
// here, where a test reads them with getAlias.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;

	private String registrationId;
	/** Alias type to alias. */
	private final HashMap<String, String> aliases = new HashMap<String, String>();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Test hook: the alias of that type that the app gave, or null. */
	public static synchronized String getAlias(String aliasType) {
		return instance == null ? null : instance.aliases.get(aliasType);
	}

	public void onAppStart() {
	}

	/** Registers at once; the callback gets the token on the main thread. */
	public synchronized void enable(final IUmengRegisterCallback callback) {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		final String token = registrationId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onRegistered(token);
			}
		});
	}

	public synchronized boolean isRegistered() {
		return registrationId != null;
	}

	public synchronized String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Returns at once here; umeng's addAlias is a network call that can throw k.e.
	 */
	public boolean addAlias(String alias, String aliasType) {
		synchronized (PushAgent.class) {
			aliases.put(aliasType, alias);
		}
		return true;
	}

	/** Removes the alias if it is the one of that type. */
	public boolean removeAlias(String alias, String aliasType) {
		synchronized (PushAgent.class) {
			if (alias.equals(aliases.get(aliasType))) {
				aliases.remove(aliasType);
				return true;
			}
		}
		return false;
	}
}
