/*
 * Shows a full-screen search panel over an activity, in four modes chosen by the static type
 * string: a server search for posts, circles, topics and users ("search"), tag picking
 * ("search_tag"), and nearby shop-name or address lookup through the map SDK's PoiSearch
 * ("search_shopname", "search_address"). Typed text flows through a TextWatcher, the editor action
 * or the confirm button into search(), putData() or nearbySearch(). Results come back on other
 * threads and reach the list only through mHandler messages. A picked row is returned to the
 * SearchCategoryListener before the panel removes itself from the activity's rootView.
 */
package com.lemon.sz.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.SearchCategoryActivity;
import com.lemon.sz.adapter.AddressAdapter;
import com.lemon.sz.adapter.SearchAdapter;
import com.lemon.sz.circle.CircleDetailsActivity;
import com.lemon.sz.circle.TopicActivity;
import com.lemon.sz.database.AddressTable;
import com.lemon.sz.entity.AttentionEntity;
import com.lemon.sz.entity.CircleEntity;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.entity.SearchCircleEntity;
import com.lemon.sz.entity.SearchEntity;
import com.lemon.sz.entity.SearchTopicEntity;
import com.lemon.sz.entity.SearchUserEntity;
import com.lemon.sz.recommend.RecommendDetailsActivity;
import com.lemon.sz.showpicture.TagActivity;
import com.lemon.sz.usercenter.PersonalInfoActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCategoryFramelyt extends FrameLayout
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	List<AttentionEntity> mAttentionList;
	List<CircleEntity> mCircleList;
	List<RecommendEntity> mRecommendList;
	private AddressAdapter tagAdapter;
	/**
	 * When false, onBackPressed still consumes the back key but leaves the panel open and does not
	 * notify the listener.
	 */
	private boolean cancelAble = true;
	private boolean[] selected;
	private List<String> tags = null;
	/**
	 * Text handed to the listener: the trimmed input on a button click, or the picked row's name
	 * or address.
	 */
	private String content = "";
	private FrameLayout rootView;
	private LoadingDialog loadDialog;
	/**
	 * Stays true in "search" mode until a preset key has been searched once; while true,
	 * afterTextChanged ignores edits.
	 */
	private boolean isFirst = true;
	String RETURNMESSAGE = "";
	/**
	 * Current query text, read by putData() on its worker thread and by nearbySearch().
	 */
	String KEYS = "";
	/**
	 * Sent as CATEGORY in the search request; the "search_more" message sets it to 1 to 4, and
	 * later requests from this panel keep that value.
	 */
	String CATEGORY = "0";
	/**
	 * Static, so one mode is shared by every instance; showDlg(comefrom, ...) must set it before
	 * the constructor runs, because the constructor reads it.
	 */
	private static String type = "";
	/**
	 * Last server result; message 5 indexes into its lists, so it must match the adapter the list
	 * is showing.
	 */
	SearchEntity searchEntity;
	private SearchCategoryListener l;
	SearchAdapter adapter;
	String tag = "";
	int position = 0;
	private EditText et_search;
	private ListView list;
	ImageView iv_clear;
	/**
	 * Page number sent as P1 and used as the PoiSearch page; every new query resets it to 0.
	 */
	int pageNo = 0;
	/**
	 * Incremented on each putData() call and compared in message 2, so only the reply to the
	 * newest request is shown.
	 */
	private int requestSeq = 0;

	/**
	 * Static; showDlg sets it to the application context, which is why the activity intents below
	 * add FLAG_ACTIVITY_NEW_TASK.
	 */
	static Context mContext;

	public SearchCategoryFramelyt(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Builds the panel hidden, with GONE visibility, and unattached; show() adds it to the
	 * activity's rootView. The listener is stored last, so it is set before any click or message
	 * can reach it.
	 */
	public SearchCategoryFramelyt(final String key, Activity activity,
			SearchCategoryListener l, boolean cancelAble) {
		super(activity);
		int color = Color.parseColor("#ffb400");
		BaseActivity.initSystemBar(activity, color);
		this.KEYS = key;
		pageNo = 0;
		poiInfoList = new ArrayList<PoiInfo>();
		// A PoiSearch exists only for the two map modes, because nearbySearch() is only reached
		// from those modes.
		if ("search_shopname".equals(type) || "search_address".equals(type)) {
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		}
		LayoutInflater.from(activity).inflate(R.layout.tag_picker_view, this,
				true);
		et_search = (EditText) findViewById(R.id.editText);
		iv_clear = (ImageView) findViewById(R.id.clear);
		iv_clear.setVisibility(View.GONE);
		iv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_search.setText("");
				HideKeyboard(et_search);
			}
		});
		list = (ListView) findViewById(R.id.myList);
		list.setOnItemClickListener(this);
		findViewById(R.id.bnConfirm).setOnClickListener(this);
		findViewById(R.id.bnCancel).setOnClickListener(this);
		this.cancelAble = cancelAble;
		setVisibility(View.GONE);
		rootView = getRootView(activity);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		// This id is what getDlgView() looks up under rootView, so hasDlg, isShowing and
		// onBackPressed find this instance through it.
		setId(R.id.view_tag_picker_dlg);
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0)
					iv_clear.setVisibility(View.VISIBLE);
				else
					iv_clear.setVisibility(View.GONE);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each edit starts a new query: page 0 and an emptied POI list. Replies from earlier
			// POI searches append to whichever list object is current.
			public void afterTextChanged(Editable s) {
				pageNo = 0;
				if (poiInfoList == null) {
					poiInfoList = new ArrayList<PoiInfo>();
				} else {
					poiInfoList.clear();
				}
				// Edits are ignored while isFirst is true. In "search" mode with no preset key,
				// isFirst never clears, so there typing alone triggers nothing; the editor action
				// or the confirm button must run search().
				if (!isFirst) {
					KEYS = et_search.getText().toString();
					if (KEYS.length() > 0) {
						if ("search".equals(type)) {
							mHandler.sendEmptyMessage(3);
							if (searchEntity != null) {
								searchEntity = null;
								searchEntity = new SearchEntity();
							}
							putData();

						} else if ("search_tag".equals(type)) {
							// The list is rebuilt: the first row echoes the typed text, then comes
							// every keyword from TagActivity.mTagEntityList that contains it as a
							// substring. For example, typing "noo" with keywords ["noodle","rice"]
							// gives [noo, noodle].
							pageNo = 0;
							poiInfoList = new ArrayList<PoiInfo>();
							if (poiInfoList != null) {
								poiInfoList.clear();
							}
							PoiInfo tags = new PoiInfo();
							tags.name = KEYS;
							tags.address = "添加此文字为标签";
							poiInfoList.add(0, tags);

							for (int i = 0; i < TagActivity.mTagEntityList
									.size(); i++) {
								for (int j = 0; j < TagActivity.mTagEntityList
										.get(i).KEYSLIST.size(); j++) {
									if (TagActivity.mTagEntityList.get(i).KEYSLIST
											.get(j).contains(KEYS)) {
										PoiInfo tags1 = new PoiInfo();
										tags1.name = TagActivity.mTagEntityList
												.get(i).KEYSLIST.get(j);
										tags1.address = "";
										poiInfoList.add(tags1);
									}
								}
							}

							tagAdapter = new AddressAdapter(mContext,
									poiInfoList);
							list.setAdapter(tagAdapter);
						} else if ("search_shopname".equals(type)) {
							pageNo = 0;
							poiInfoList = new ArrayList<PoiInfo>();
							if (poiInfoList != null) {
								poiInfoList.clear();
							}
							PoiInfo tags = new PoiInfo();
							tags.name = KEYS;
							tags.address = "添加此文字为店名";
							poiInfoList.add(0, tags);
							tagAdapter = new AddressAdapter(mContext,
									poiInfoList);
							list.setAdapter(tagAdapter);
							if (!"".equals(KEYS)) {
								nearbySearch(pageNo);
							}
						} else if ("search_address".equals(type)) {
							// Here the list was cleared in place rather than replaced, so an
							// existing adapter still wraps the same object and only needs
							// notifyDataSetChanged. The branches above replace the list and so
							// must build a new adapter.
							if (tagAdapter == null) {
								tagAdapter = new AddressAdapter(
										mContext, poiInfoList);
								list.setAdapter(tagAdapter);
							} else {
								tagAdapter.notifyDataSetChanged();
							}
							if (!"".equals(KEYS)) {
								nearbySearch(pageNo);
							}
						}
					} else {
						// Empty text clears the query and detaches the list; the map and tag modes
						// then reattach an adapter over the emptied list.
						KEYS = "";
						list.setAdapter(null);
						if ("search".equals(type)) {
							if (searchEntity != null) {
								searchEntity = null;
								searchEntity = new SearchEntity();
							}
							list.setAdapter(null);
						} else if ("search_tag".equals(type)) {
							if (poiInfoList != null) {
								poiInfoList.clear();
							}
							if (tagAdapter == null) {
								tagAdapter = new AddressAdapter(
										mContext, poiInfoList);
								list.setAdapter(tagAdapter);
							} else {
								tagAdapter.notifyDataSetChanged();
							}
						} else if ("search_shopname".equals(type)) {
							if (poiInfoList != null) {
								poiInfoList.clear();
							}
							if (tagAdapter == null) {
								tagAdapter = new AddressAdapter(
										mContext, poiInfoList);
								list.setAdapter(tagAdapter);
							} else {
								tagAdapter.notifyDataSetChanged();
							}
						} else if ("search_address".equals(type)) {
							if (poiInfoList != null) {
								poiInfoList.clear();
							}
							if (tagAdapter == null) {
								tagAdapter = new AddressAdapter(
										mContext, poiInfoList);
								list.setAdapter(tagAdapter);
							} else {
								tagAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		// Returning false lets the IME's default handling of the action continue after search()
		// runs.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				KEYS = et_search.getText().toString();
				search();
				return false;
			}
		});
		// In "search" mode a preset key is set while isFirst is true, so the watcher skips it.
		// isFirst is then cleared and putData() runs exactly once, with the loading dialog
		// covering the wait.
		if ("search".equals(type)) {
			if (key != null && !"".equals(key)) {
				if (searchEntity != null) {
					searchEntity = null;
					searchEntity = new SearchEntity();
				}
				et_search.setText(key);
				if (isFirst) {
					isFirst = false;
					putData();
				}
				if (loadDialog == null) {
					loadDialog = new LoadingDialog(getContext());
					loadDialog.setMsg("正在搜索，请稍后...");
				}
				loadDialog.show();
			} else {
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();
				InputMethodManager m = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				et_search.setText("");
			}
		} else {
			// Other modes clear isFirst before setText(""), so the watcher runs its empty-text
			// branch and attaches an empty adapter for the mode.
			isFirst = false;
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			InputMethodManager m = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			et_search.setText("");
		}

		this.l = l;
	}

	/**
	 * Builds and shows a panel in whatever mode the static type already holds.
	 */
	public static SearchCategoryFramelyt showDlg(String key, Activity activity,
			SearchCategoryListener l, boolean cancelAble) {
		SearchCategoryFramelyt dlg = new SearchCategoryFramelyt(key, activity,
				l, cancelAble);
		dlg.show();
		return dlg;
	}

	/**
	 * Sets the shared context and mode first, because the constructor's branches read type.
	 */
	public static SearchCategoryFramelyt showDlg(String comefrom, String key,
			Activity activity, SearchCategoryListener l) {
		mContext = activity.getApplicationContext();
		type = comefrom;
		return showDlg(key, activity, l, true);
	}

	/**
	 * confirmed is true for a picked row and false when the back key dismisses the panel; the
	 * cancel button dismisses without calling it.
	 */
	public interface SearchCategoryListener {
		public void onSearchCategoryClicked(String content, boolean confirmed);
	}

	public void setPositiveBnText(String text) {
		((TextView) findViewById(R.id.bnConfirm)).setText(text);
	}

	public void setNegativeBnText(String text) {
		((TextView) findViewById(R.id.bnCancel)).setText(text);
	}

	/**
	 * Runs the current KEYS in the active mode. Empty KEYS attach an empty adapter and show a
	 * prompt toast, and the soft keyboard is hidden only when there is text.
	 */
	protected void search() {
		pageNo = 0;
		poiInfoList = new ArrayList<PoiInfo>();
		if (poiInfoList != null) {
			poiInfoList.clear();
		}
		if (!"".equals(KEYS)) {
			if ("search".equals(type)) {
				mHandler.sendEmptyMessage(3);
				if (searchEntity != null) {
					searchEntity = null;
					searchEntity = new SearchEntity();
				}
				putData();
				if (loadDialog == null) {
					loadDialog = new LoadingDialog(getContext());
					loadDialog.setMsg("正在搜索，请稍后...");
				}
				loadDialog.show();
			} else if ("search_tag".equals(type)) {
				// Same list as the watcher builds, but the tag list is skipped when it is null or
				// empty, leaving only the echo row.
				PoiInfo tags = new PoiInfo();
				tags.name = KEYS;
				tags.address = "添加此文字为标签";
				poiInfoList.add(0, tags);
				if (TagActivity.mTagEntityList != null
						&& TagActivity.mTagEntityList.size() > 0) {
					for (int i = 0; i < TagActivity.mTagEntityList.size(); i++) {
						for (int j = 0; j < TagActivity.mTagEntityList.get(i).KEYSLIST
								.size(); j++) {
							if (TagActivity.mTagEntityList.get(i).KEYSLIST
									.get(j).contains(KEYS)) {
								PoiInfo tags1 = new PoiInfo();
								tags1.name = TagActivity.mTagEntityList.get(i).KEYSLIST
										.get(j);
								tags1.address = "";
								poiInfoList.add(tags1);
							}
						}
					}
				}

				tagAdapter = new AddressAdapter(mContext, poiInfoList);
				list.setAdapter(tagAdapter);
			} else if ("search_shopname".equals(type)) {
				PoiInfo tags = new PoiInfo();
				tags.name = KEYS;
				tags.address = "添加此文字为店名";
				poiInfoList.add(0, tags);
				tagAdapter = new AddressAdapter(mContext, poiInfoList);
				list.setAdapter(tagAdapter);
				if (!"".equals(KEYS)) {
					nearbySearch(pageNo);
				}
			} else if ("search_address".equals(type)) {
				// Address mode has no echo row; the list holds only the POIs appended by
				// onGetPoiResult.
				tagAdapter = new AddressAdapter(mContext, poiInfoList);
				list.setAdapter(tagAdapter);
				if (!"".equals(KEYS)) {
					nearbySearch(pageNo);
				}
			}
			InputMethodManager im = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		} else {
			tagAdapter = new AddressAdapter(mContext, poiInfoList);
			list.setAdapter(tagAdapter);
			MyToast.makeText(mContext, "请输入搜索内容！", 2000L).show();
		}
	}

	/**
	 * Hides the keyboard only when the input method manager reports itself active.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Looks up the panel attached to the activity rather than using this instance. It returns true
	 * whenever a panel is showing, so the caller treats the back key as consumed even when
	 * cancelAble blocks the dismissal.
	 */
	public boolean onBackPressed(Activity activity) {
		boolean handled = false;
		SearchCategoryFramelyt dlg = getDlgView(activity);
		if (dlg != null && dlg.isShowing()) {
			if (dlg.cancelAble) {
				dlg.dismiss();
				dlg.l.onSearchCategoryClicked(content, false);
			}
			handled = true;
		}
		return handled;
	}

	public static boolean hasDlg(Activity activity) {
		SearchCategoryFramelyt dlg = getDlgView(activity);
		return dlg != null;
	}

	public static boolean isShowing(Activity activity) {
		SearchCategoryFramelyt dlg = getDlgView(activity);
		return dlg != null && dlg.isShowing();
	}

	/**
	 * Returns null when no panel is attached, because the view is removed from rootView on
	 * dismiss.
	 */
	@SuppressLint("WrongViewCast")
	public static SearchCategoryFramelyt getDlgView(Activity activity) {
		return ((SearchCategoryFramelyt) getRootView(activity)
				.findViewById(R.id.view_tag_picker_dlg));
	}

	/**
	 * Requires the activity layout to contain a FrameLayout with id rootView.
	 */
	private static FrameLayout getRootView(Activity activity) {
		return (FrameLayout) activity.findViewById(R.id.rootView);
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Adding only when there is no parent makes a second show() do nothing.
	 */
	public void show() {
		if (getParent() == null) {
			rootView.addView(this);
			setVisibility(VISIBLE);
		}
	}

	public void dismiss() {
		if (getParent() != null) {
			setVisibility(GONE);
			rootView.removeView(this);
		}
	}

	/**
	 * Consuming every touch keeps taps from reaching the views under the full-screen panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Only the tag and map modes are handled here; in "search" mode the list uses a SearchAdapter,
	 * which is given mHandler, and picks arrive as message 5.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if ("search_tag".equals(type)) {
			this.content = poiInfoList.get(position).name;
			confirm(content);
		} else if ("search_shopname".equals(type)) {
			System.out.println("poiInfoList=" + poiInfoList);
			// The size check covers a tap that arrives after the list has shrunk; content then
			// keeps its earlier value and is still confirmed.
			if (poiInfoList != null && poiInfoList.size() > position) {
				if (poiInfoList.get(position).location != null) {
					Constant.Longitude = poiInfoList.get(position).location.longitude;
					Constant.Latitude = poiInfoList.get(position).location.latitude;
				}
				this.content = poiInfoList.get(position).name;
			}
			confirm(content);
		} else if ("search_address".equals(type)) {
			if (poiInfoList != null && poiInfoList.size() > position) {
				if (poiInfoList.get(position).location != null) {
					Constant.Longitude = poiInfoList.get(position).location.longitude;
					Constant.Latitude = poiInfoList.get(position).location.latitude;
				}
				// Address mode returns the address instead of the name and also stores the picked
				// POI in AddressTable.
				this.content = poiInfoList.get(position).address;
				AddressTable addressTable = new AddressTable(mContext);
				addressTable.insert(poiInfoList.get(position));
			}
			confirm(content);
		}
	}

	/**
	 * Notifies before dismissing, so the listener runs while the panel is still attached.
	 */
	private void confirm(String content) {
		l.onSearchCategoryClicked(content, true);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Blank or whitespace-only input leaves KEYS at its previous value, so confirm reruns the
		// last query; for example, "  " after "tea" searches "tea" again.
		if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
			content = et_search.getText().toString().trim();
			KEYS = content;
		}
		if (v.getId() == R.id.bnConfirm) {
			search();
		} else if (v.getId() == R.id.bnCancel) {
			dismiss();
		}
	}

	/**
	 * Created on the thread that builds the panel, so its messages update the list on the UI
	 * thread: 0 shows RETURNMESSAGE, 1 refreshes POIs, 2 shows server results, 3 blanks the list,
	 * and 5 opens a picked item.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				MyToast.makeText(mContext, RETURNMESSAGE, 2000L)
						.show();
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				break;
			}
			case 1: {
				if (tagAdapter == null) {
					tagAdapter = new AddressAdapter(mContext, poiInfoList);
					list.setAdapter(tagAdapter);
				} else {
					tagAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 2: {
				// A reply from an older request carries a smaller seq. For example, if request 1
				// answers after request 2 has started, arg1 is 1 while requestSeq is 2, so it is
				// dropped.
				if (msg.arg1 != requestSeq) {
					break;
				}
				searchEntity = (SearchEntity) msg.obj;
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				adapter = new SearchAdapter(mContext, searchEntity, mHandler);
				list.setAdapter(adapter);
				break;
			}

			// While a new server search runs, an earlier result is replaced on screen by an empty
			// SearchEntity.
			case 3: {
				if (searchEntity != null && !"".equals(searchEntity)) {
					adapter = new SearchAdapter(mContext, new SearchEntity(), mHandler);
					list.setAdapter(adapter);
				}
				break;
			}

			// arg1 is the row index within the list named by the "tag" extra; it indexes the
			// matching list of searchEntity.
			case 5: {
				position = msg.arg1;
				tag = msg.getData().getString("tag");
				if ("RECOMMENDEDLIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "search");
					intent.putExtra("id",
							searchEntity.RECOMMENDEDLIST.get(position).ID);
					intent.setClass(mContext, RecommendDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if ("CIRCLELIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "search");
					intent.putExtra("CATEGORY", "3");
					intent.putExtra("id",
							searchEntity.CIRCLELIST.get(position).ID);
					intent.setClass(mContext, CircleDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if ("TOPICLIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("comefrom", "search");
					intent.putExtra("id", searchEntity.TOPICLIST.get(position).ID);
					intent.setClass(mContext, TopicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if ("USERLIST".equals(tag)) {
					Intent intent = new Intent();
					intent.putExtra("TYPE", "search");
					intent.putExtra("USERID",
							searchEntity.USERLIST.get(position).USERID);
					intent.setClass(mContext, PersonalInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if ("search_more".equals(tag)) {
					String type = msg.getData().getString("type");
					KEYS = et_search.getText().toString();
					if ("RECOMMENDEDLIST".equals(type)) {
						CATEGORY = "1";
					} else if ("CIRCLELIST".equals(type)) {
						CATEGORY = "2";
					} else if ("TOPICLIST".equals(type)) {
						CATEGORY = "3";
					} else if ("USERLIST".equals(type)) {
						CATEGORY = "4";
					}
					Intent intent = new Intent();
					intent.putExtra("CATEGORY", CATEGORY);
					intent.putExtra("KEYS", KEYS);
					intent.setClass(mContext, SearchCategoryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				break;
			}
			}
		}
	};

	/**
	 * Backing list for the tag and map adapters, shared by the watcher, search(), the POI listener
	 * and onItemClick.
	 */
	List<PoiInfo> poiInfoList;
	PoiSearch mPoiSearch;
	/**
	 * A successful reply appends every POI to the current list and posts message 1; any error code
	 * posts message 0 instead.
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				StringBuilder sb = new StringBuilder();
				for (PoiInfo poi : result.getAllPoi()) {
					poiInfoList.add(poi);
				}
				mHandler.sendEmptyMessage(1);
				return;
			} else {
				RETURNMESSAGE = "没有搜索到相关内容";
				mHandler.sendEmptyMessage(0);
				return;
			}
		}

		// Detail results are not used; only nearby searches are issued.
		public void onGetPoiDetailResult(PoiDetailResult result) {
			return;
		}
	};

	/**
	 * Sends one nearby keyword search, a 1000 m radius around Constant.Latitude and
	 * Constant.Longitude with 50 results per page; the reply arrives in poiListener. Any exception
	 * here is caught and nothing more is done.
	 */
	private void nearbySearch(int page) {

		try {
			// 发起检索请求
			KEYS = et_search.getText().toString();
			PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
			nearbySearchOption.location(new LatLng(Constant.Latitude,
					Constant.Longitude));
			nearbySearchOption.keyword(KEYS);
			nearbySearchOption.radius(1000);// 检索半径，单位是米
			nearbySearchOption.pageCapacity(50);
			nearbySearchOption.pageNum(page);
			mPoiSearch.searchNearby(nearbySearchOption);// 发起附近检索请求

		} catch (Exception e) {
		}
	}

	/**
	 * 联网搜索。
	 * 
	 */
	private void putData() {
		// The network call runs off the UI thread. The result replaces searchEntity and is shown
		// through message 2; an empty reply or a non-"0" RETURNVALUE posts message 0 with
		// RETURNMESSAGE, as does a JSON parse error.
		final int seq = ++requestSeq;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String USERID = "";
				if (GlobalInfo.getInstance().mAccountInfo != null) {
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
				}
				// Name of the web service method passed to WebServiceHelper.Xml; this local hides
				// the static mode field inside run().
				String type = "DsSearch";
				StringBuffer content = new StringBuffer();
				content.append("<CATEGORY>" + CATEGORY + "</CATEGORY>");
				// 搜索词需转义，避免破坏请求的 XML 结构
				content.append("<KEYS>" + TextUtils.htmlEncode(KEYS) + "</KEYS>");
				// The body is built when the thread runs, so it uses the CATEGORY, KEYS and pageNo
				// in effect at that moment.
				content.append("<P1>" + pageNo + "</P1>");

				String result = WebServiceHelper.Xml(type, content.toString());
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						Gson gson = new Gson();
						// JSONObject.get throws when a key is absent, so a reply missing
						// RETURNVALUE or any of the four list keys ends in the catch branch with
						// the no-result toast.
						String RETURNVALUE = object.get("RETURNVALUE")
								.toString();
						SearchEntity searchEntity = new SearchEntity();
						if ("0".equals(RETURNVALUE)) {
							// A list key holding an empty string leaves that list of the entity
							// unset; otherwise each array element is mapped with Gson, in order.
							if (object.get("RECOMMENDEDLIST") != null
									&& !"".equals(object.get("RECOMMENDEDLIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("RECOMMENDEDLIST");

								List<RecommendEntity> list = new ArrayList<RecommendEntity>();
								RecommendEntity mEntity = new RecommendEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(
											jsonArray.get(i).toString(),
											RecommendEntity.class);
									list.add(mEntity);
								}
								searchEntity.RECOMMENDEDLIST = new ArrayList<RecommendEntity>();
								searchEntity.RECOMMENDEDLIST.addAll(list);
							}

							if (object.get("CIRCLELIST") != null
									&& !"".equals(object.get("CIRCLELIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("CIRCLELIST");
								List<SearchCircleEntity> mCircleList = new ArrayList<SearchCircleEntity>();
								SearchCircleEntity mEntity = new SearchCircleEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(
											jsonArray.get(i).toString(),
											SearchCircleEntity.class);
									mCircleList.add(mEntity);
								}
								searchEntity.CIRCLELIST = new ArrayList<SearchCircleEntity>();
								searchEntity.CIRCLELIST.addAll(mCircleList);
							}

							if (object.get("TOPICLIST") != null
									&& !"".equals(object.get("TOPICLIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("TOPICLIST");
								List<SearchTopicEntity> list = new ArrayList<SearchTopicEntity>();
								SearchTopicEntity mEntity = new SearchTopicEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(
											jsonArray.get(i).toString(),
											SearchTopicEntity.class);
									list.add(mEntity);
								}
								searchEntity.TOPICLIST = new ArrayList<SearchTopicEntity>();
								searchEntity.TOPICLIST.addAll(list);
							}
							if (object.get("USERLIST") != null
									&& !"".equals(object.get("USERLIST")
											.toString())) {
								JSONArray jsonArray = object
										.getJSONArray("USERLIST");

								List<SearchUserEntity> list = new ArrayList<SearchUserEntity>();
								SearchUserEntity mEntity = new SearchUserEntity();
								for (int i = 0; i < jsonArray.length(); i++) {
									mEntity = gson.fromJson(
											jsonArray.get(i).toString(),
											SearchUserEntity.class);
									list.add(mEntity);
								}
								searchEntity.USERLIST = new ArrayList<SearchUserEntity>();
								searchEntity.USERLIST.addAll(list);
							}
							// The seq captured before the thread started goes in arg1, so message
							// 2 can drop stale replies.
							mHandler.obtainMessage(2, seq, 0, searchEntity).sendToTarget();
						} else {
							RETURNMESSAGE = "没有搜索到相关内容";
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						RETURNMESSAGE = "没有搜索到相关内容";
						mHandler.sendEmptyMessage(0);
					}
				} else {
					RETURNMESSAGE = "没有搜索到相关内容";
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

}
