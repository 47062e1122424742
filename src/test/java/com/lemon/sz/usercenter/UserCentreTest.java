/*
 * Drives a member with an empty name through the profile screens, then checks the user centre and
 * the shares list. It seeds users and shares on the server, signs in, opens screens from the
 * intents each one starts, and waits until each asynchronous result arrives. Results are read back
 * from the server's user and guanzhu rows.
 */
package com.lemon.sz.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.lemon.sz.MainTabActivity;
import com.lemon.sz.view.MoreDialog;
import com.prilalor.LemonFood.R;

import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The user centre, completing one's profile and one's shares. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends UserScreens {

	@Test
	public void aNewMemberCompletesTheProfileAndSharesTheMergedPictures() throws Exception {
		String me = "1801", other = "1802";
		user(other, "13700000002", "pw", "吃货乙");
		// The member's name is empty so that openApp leads to the profile screen, while the other
		// member's name is already taken.
		user(me, "13700000001", "pw", "");
		// These two shares give the share count of 2 and, with the merging card, the three entries
		// waited for below.
		share(me, "红烧肉", null, null, 1);
		share(me, "糖醋鱼", null, null, 1);
		assertTrue(signIn("13700000001", "pw"));
		MainTabActivity tabs = openApp();

		// A member without a name is asked for one; a name that another member has is refused.
		PerfectInformationActivity perfect = open(PerfectInformationActivity.class,
				started(tabs, PerfectInformationActivity.class));
		type(perfect, R.id.edituserinfo_dialog_et_nick, "吃货乙");
		assertToast("该昵称已被使用");
		type(perfect, R.id.edituserinfo_dialog_et_nick, "吃货甲");
		click(perfect, R.id.edituserinfo_dialog_next);
		click(perfect, R.id.choose_classify_next);
		GridView users = (GridView) perfect.findViewById(R.id.choose_user_gv);
		waitFor(() -> users.getAdapter() != null);
		int chosen = 0;
		// Finds the other member's position among the suggested users; if that member is absent,
		// get throws IndexOutOfBoundsException.
		while (!other.equals(perfect.mAttentionEntityList.get(chosen).USERID)) {
			chosen++;
		}
		// getView builds a fresh row for that position and clicks it, and idle lets the main
		// looper run what the click posts.
		users.getAdapter().getView(chosen, null, users).performClick();
		idle();
		click(perfect, R.id.choose_user_confirm);
		waitFor(perfect::isFinishing);
		assertEquals("吃货甲", server.first("user", "USERID", me).get("GREETING"));
		assertNotNull(server.first("guanzhu", "USERID", me, "USERIDGZ", other));

		// The user centre counts whom the member follows and the shares.
		showUserCentre(tabs, "吃货甲");
		assertEquals("1", text(tabs, R.id.usercenterfregment_attention_count));
		assertEquals("2", text(tabs, R.id.usercenter_footer_my_share_count));

		// My shares begin with the card that merges their pictures into one picture to share.
		click(tabs, R.id.usercenter_footer_my_share);
		MyShareActivity shares = open(MyShareActivity.class, started(tabs, MyShareActivity.class));
		ListView list = list(shares.getWindow().getDecorView(), R.id.sharefregment_list);
		// Three entries are the merging card at index 0 plus the two shares.
		waitFor(() -> shares.mCircleList.size() == 3);
		GridView grid = (GridView) row(list, 0).findViewById(R.id.sharelist_item_gv);
		grid.performItemClick(null, 0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MoreDialog);
		// ImageIO.read returns null for data it cannot decode as an image, so this checks that the
		// merged picture is readable.
		assertNotNull(ImageIO.read(new URL(shares.imageurl)));
	}
}
