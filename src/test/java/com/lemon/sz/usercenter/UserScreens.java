package com.lemon.sz.usercenter;

import com.lemon.sz.MainTabActivity;
import com.lemon.sz.circle.CircleScreens;
import com.prilalor.LemonFood.R;

/** What the user-centre tests share beside the circle tests': the user centre, loaded. */
public abstract class UserScreens extends CircleScreens {

	/**
	 * The app from its start with the user centre chosen, once it shows the signed-in member as the
	 * server gives it: the name comes at once from the local table, the counts (which the table does
	 * not keep) only with the server's answer.
	 */
	protected static MainTabActivity openUserCentre(String greeting) throws Exception {
		MainTabActivity tabs = openApp();
		showUserCentre(tabs, greeting);
		return tabs;
	}

	/**
	 * Waits for both the name and a non-empty follow count, since the name alone could come from
	 * the local table before the server answers.
	 */
	protected static void showUserCentre(MainTabActivity tabs, String greeting) throws Exception {
		click(tabs, R.id.main_usercenter);
		waitFor(() -> greeting.equals(text(tabs, R.id.usercenterfregment_name))
				&& !text(tabs, R.id.usercenterfregment_attention_count).isEmpty());
	}
}
