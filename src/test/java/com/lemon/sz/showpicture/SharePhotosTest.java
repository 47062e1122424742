/*
 * Posts two photos as a circle share, from the main tab's photograph button through the image
 * picker, the tag screen with its tag and place screens, and the submit screen. Gallery answers
 * media-store queries with the paths of two temp copies of one image, and PoiSearch.setPlaces
 * gives the place screen one place. The steps share static state (Gallery.PATHS,
 * GlobalInfo.shareType and brandId, ActivityAddTags2.tagInfosList) and the server's raiders table.
 * That table is checked for one post with two images before the circle shows it. A last pass
 * checks that a single photo also reaches the submit screen.
 */
package com.lemon.sz.showpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.util.GlobalInfo;
import com.prilalor.LemonFood.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Sharing two photos, with a tag and a place, from the photograph button to the circle. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotosTest extends FeedScreens {

	/** The device's pictures: two photos. */
	public static class Gallery extends ContentProvider {
		/**
		 * Filled by the test before the provider is registered; query reads it on each call, so
		 * the order of paths is the order of rows.
		 */
		static final List<String> PATHS = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Each row is the 1-based position and the path, so the caller's projection must have
		 * exactly two columns or MatrixCursor.addRow rejects the row. With two paths the rows are
		 * (1, first path) and (2, second path). Selection, arguments and sort order are ignored.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < PATHS.size(); i++) {
				cursor.addRow(new Object[] { i + 1, PATHS.get(i) });
			}
			return cursor;
		}

		/**
		 * Type lookups and writes are not supported; they give null or zero.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void twoTaggedPhotosArePostedOnceAndShowInTheCircle() throws Exception {
		user("820", "13800000020", "pw", "拍拍");
		assertTrue(signIn("13800000020", "pw"));
		for (int i = 0; i < 2; i++) {
			File photo = File.createTempFile("photo", ".png");
			// REPLACE_EXISTING is needed because createTempFile has already made the empty file,
			// which Files.copy would otherwise refuse to overwrite.
			Files.copy(StubServer.class.getResourceAsStream("upload/banner.png"), photo.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			Gallery.PATHS.add(photo.getPath());
		}
		// Registered under the media-store authority so the picker's queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		PoiInfo place = new PoiInfo();
		place.name = "柠檬美食城";
		place.address = "深圳市南山区科技园1号";
		PoiSearch.setPlaces(Collections.singletonList(place));

		// The photograph button opens the picker for a circle share (whatever other screens left in
		// these statics); both photos are picked.
		GlobalInfo.shareType = "topic";
		GlobalInfo.brandId = "501";
		MainTabActivity tab = openApp();
		click(tab, R.id.main_tab_photograph);
		Intent picking = started(tab, MultiImageSelectorActivity.class);
		assertEquals("circle", GlobalInfo.shareType);
		assertEquals("0", GlobalInfo.brandId);
		MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class, picking);
		ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// The picker's views are reached by layout position: child 1 is the grid and child 0 the
		// bar. The item ids 1 and 2 match the ids Gallery gives its rows.
		GridView grid = (GridView) screen.getChildAt(1);
		grid.performItemClick(null, 0, 1);
		grid.performItemClick(null, 1, 2);
		ViewGroup bar = (ViewGroup) screen.getChildAt(0);
		// The bar's last child acts as the done button.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Intent tagging = started(picker, ActivityAddTags2.class);
		assertEquals(Gallery.PATHS, tagging.getStringArrayListExtra("photos"));

		// A tag typed in the tag screen and a place from the place screen go on the first photo.
		final ActivityAddTags2 tags = open(ActivityAddTags2.class, tagging);
		until(() -> ((ImageView) tags.findViewById(R.id.image)).getDrawable() != null);
		click(tags, R.id.add_tags_tv);
		Intent tagIntent = started(tags, TagActivity.class);
		TagActivity tag = open(TagActivity.class, tagIntent);
		click(tag, R.id.tag_search);
		((EditText) tag.findViewById(R.id.editText)).setText("招牌牛排");
		ListView found = (ListView) tag.findViewById(R.id.myList);
		// Row 0 of the results is taken as the typed tag, as the assert on the tag name confirms.
		found.performItemClick(null, 0, 0);
		backTo(tags, tag, true);
		click(tags, R.id.add_tags_address);
		Intent placeIntent = started(tags, AddressActivity.class);
		AddressActivity address = open(AddressActivity.class, placeIntent);
		((ListView) address.findViewById(R.id.address_places)).performItemClick(null, 0, 0);
		backTo(tags, address, true);
		// Entry 0 of tagInfosList belongs to the first photo; its tags are in the order added, and
		// the place's tag name is its address, not its name.
		List<TagInfoModel> placed = ActivityAddTags2.tagInfosList.get(0).get("tagInfos");
		assertEquals("招牌牛排", placed.get(0).tag_name);
		assertEquals("KeyStrGif", placed.get(0).tag_type);
		assertEquals("深圳市南山区科技园1号", placed.get(1).tag_name);
		assertEquals("KeyAddressGif", placed.get(1).tag_type);

		// Next, then share; a second tap while sharing posts nothing more.
		click(tags, R.id.tv_head_right);
		Intent submitting = started(tags, SubmitPicturesActivity.class);
		final SubmitPicturesActivity submit = open(SubmitPicturesActivity.class, submitting);
		type(submit, R.id.submitpicture_et, "周末的牛排");
		click(submit, R.id.tv_right);
		// The second tap comes while the first share is still under way, and the single raiders
		// row below shows it posted nothing more.
		click(submit, R.id.tv_right);
		until(submit::isFinishing);
		assertEquals("分享成功", toast());
		List<Map<String, Object>> posts = server.find("raiders", "USERID", "820");
		assertEquals(1, posts.size());
		assertEquals(2, ((List<?>) posts.get(0).get("IMGLIST")).size());
		assertTrue(String.valueOf(posts.get(0).get("KEYWORDS")).contains("招牌牛排"));
		// The picker and the tag screen close with the share.
		backTo(tags, submit, true);
		backTo(picker, tags, true);
		assertTrue(picker.isFinishing());

		// The circle's square (its page 2, shown after a share) holds the new post.
		click(tab, R.id.main_circle);
		ListView square = list(page(tab, 2).getView(), R.id.circlechild_list, 1);
		// shows searches the whole row, since the text may sit in any nested TextView.
		assertTrue(shows(row(square, 0), "周末的牛排"));

		// A single photo goes on to the share as soon as it is ready.
		click(tab, R.id.main_tab_photograph);
		MultiImageSelectorActivity again = open(MultiImageSelectorActivity.class, started(tab, MultiImageSelectorActivity.class));
		ViewGroup one = (ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
		((GridView) one.getChildAt(1)).performItemClick(null, 0, 1);
		ViewGroup oneBar = (ViewGroup) one.getChildAt(0);
		oneBar.getChildAt(oneBar.getChildCount() - 1).performClick();
		ActivityAddTags2 single = open(ActivityAddTags2.class, started(again, ActivityAddTags2.class));
		until(() -> ((ImageView) single.findViewById(R.id.image)).getDrawable() != null);
		click(single, R.id.tv_head_right);
		started(single, SubmitPicturesActivity.class);
	}

	/**
	 * Depth-first: true once this view or any descendant is a TextView whose text contains the
	 * given text; a view that is neither a TextView nor a ViewGroup matches nothing.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
