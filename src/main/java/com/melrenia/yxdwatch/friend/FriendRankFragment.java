/*
 * Shows a step ranking loaded from the server, either among the user's friends ("getFriendData")
 * or worldwide ("getWorldData"), with a header for the user's own rank, steps, avatar and like
 * count. initData, a tab tap, pull-to-refresh or onResume calls requestFriendList. On success that
 * stores the array in friendData and binds a RankAdapter, then runs requestAddState, whose reply
 * closes the loading dialog and picks the add button's icon. friendData is shared by the rank
 * adapter, its item clicks, the search popup and the like handlers, so each reload changes what
 * they all read. When READ_CONTACTS is granted, phone contacts supply a number-to-name map that
 * adds a contact name beside matching friends.
 */
package com.melrenia.yxdwatch.friend;

import com.android.volley.NetworkError;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.bean.FriendInfo;
import com.melrenia.yxdwatch.view.CircleImageView;

import records.FriendCountParser;

import app.store.AppPreferences;
import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.util.DateUtils;
import util.DimenUtil;
import app.util.FontUtil;
import app.util.LogUtil;
import util.NetworkChecker;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;
import dialog.LoadingDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRankFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	/**
	 * Tags every request sent here; onStop cancels by the same literal string, so the two must
	 * stay equal.
	 */
	private static final String TAG = "FriendRankFragment";

	private static final int DEFAULT_FLAG = 1;

	/**
	 * Column order matters: loadContacts reads these by index, 0 the display name, 1 the phone
	 * number, 2 the photo id and 3 the contact id.
	 */
	private static final String[] CONTACT_PROJECTION = {
			"display_name", "data1", "photo_id", "contact_id"
	};

	/**
	 * Phone number to contact display name; it stays null unless loadContacts ran, and both
	 * adapters check for null before using it.
	 */
	private Map<String, String> contactMap;
	private AppPreferences userInfo;

	private List<FriendInfo.Friend> friends = new ArrayList<FriendInfo.Friend>();

	/**
	 * Action of the selected tab, set by the tab clicks and reused by onRefresh so a pull reloads
	 * the same ranking.
	 */
	private String rankAction = "getFriendData";

	private final static int RANK_TAB_TODAY = 0;
	private final static int RANK_TAB_WORLD = 1;
	private final static int RANK_TAB_MINE = 2;
	private final static int RANK_TAB_OTHER = 3;

	private ListView rankList;
	private TextView todayRankTab;

	private TextView worldRankTab;
	private TextView tvUsername;

	private TextView tvMyRankText;

	private ImageView myRecordButton;

	private ImageView searchButton;

	private EditText searchEdit;

	private RelativeLayout searchBar;

	private TextView myStepText;
	private TextView myRankText;
	private CircleImageView myHeadView;
	private ImageView addButton;
	private LinearLayout searchPopupLayout;
	private ListView searchResultList;
	/**
	 * Read from preferences in onCreate and sent as c_uid or c_src_uid in the requests; it is also
	 * compared with each entry's c_uid to find the user's own row.
	 */
	private String userId;
	private PopupWindow searchPopup;
	private LinearLayout emptySearchLayout;
	private SwipeRefreshLayout refreshLayout;
	private RankAdapter rankAdapter;

	private TextView emptyText;

	private LinearLayout emptyLayout;

	private BitmapUtils bitmapUtils;

	private TextView titleText;
	private LinearLayout friendHeaderLayout;

	private LoadingDialog loadingDialog;

	/**
	 * Each request object is rebuilt from a string just before it is sent; if parsing throws, the
	 * field keeps its previous object, or null, and that is what gets sent.
	 */
	private JSONObject requestJson;

	private JSONObject likeRequest;

	/**
	 * Last friend_data array from a successful list reply, null before the first one.
	 */
	private JSONArray friendData;

	private JSONObject addStateRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no stored "uid" the default "" is kept, and the requests then carry an empty c_uid.
		userId = PrefsUtil.getString(context, "uid", "");
		System.out.println("测试数据 001 = uid" + userId);
		bitmapUtils = new BitmapUtils(context);
		loadingDialog = new LoadingDialog(context);
		// Used by RankAdapter to read the user's own mobile so their number never gets a contact
		// label.
		userInfo = new AppPreferences(context);
		System.out.println("onCreate_f");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Inflates the layout and wires the header views; the tab, search-icon and record listeners
	 * are attached in initData instead.
	 */
	@Override
	public View createView() {
		rootView = View.inflate(context, R.layout.fragment_friend, null);
		addButton = (ImageView) rootView.findViewById(R.id.public_main_friend_add);
		rankList = (ListView) rootView.findViewById(R.id.lv_friends_my);
		myStepText = (TextView) rootView.findViewById(R.id.tv_friend_my_step);
		myRankText = (TextView) rootView.findViewById(R.id.tv_friend_my_rank);
		myHeadView = (CircleImageView) rootView.findViewById(R.id.iv_friend_my_head);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_friend_rank_frag);
		emptyText = (TextView) rootView.findViewById(R.id.tv_friend_rank_frag);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.lin_friend_rank_frag);

		myStepText.setTypeface(FontUtil.getPrimaryTypeface(context));
		myRankText.setTypeface(FontUtil.getPrimaryTypeface(context));
		refreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN);
		// A pull calls onRefresh, which reloads whichever ranking rankAction names.
		refreshLayout.setOnRefreshListener(this);
		addButton.setOnClickListener(this);
		todayRankTab = (TextView) rootView.findViewById(R.id.tv_friend_tab_today_rank);
		worldRankTab = (TextView) rootView.findViewById(R.id.tv_friend_tab_world_rank);
		tvUsername = (TextView) rootView.findViewById(R.id.tv_friend_tab_username);
		tvMyRankText = (TextView) rootView.findViewById(R.id.tv_friend_my_rank_text);
		myRecordButton = (ImageView) rootView.findViewById(R.id.iv_friend_my_record);
		searchButton = (ImageView) rootView.findViewById(R.id.iv_friend_search);
		tvMyRankText.setTypeface(FontUtil.getSecondaryTypeface(context));
		titleText = (TextView) rootView.findViewById(R.id.public_main_head_title);
		titleText.setText(getString(R.string.title_care));
		friendHeaderLayout = (LinearLayout) rootView.findViewById(R.id.public_main_friend);
		friendHeaderLayout.setVisibility(View.VISIBLE);
		// 好友页面 添加 搜索点击事件
		rootView.findViewById(R.id.public_main_friend_search).setOnClickListener(this);
		// 好友页面 添加搜索 整个栏
		searchBar = (RelativeLayout) rootView.findViewById(R.id.friend_r_search);
		searchBar.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Contacts are read before the first request so contactMap is ready when rows are first bound;
	 * without the permission it stays null and no contact names appear. The dialog shown here is
	 * closed later by hideLoading from a request callback, not by this method.
	 */
	@Override
	public void initData() {
		// 通讯录名字：已允许读取通讯录时（通讯录好友页面申请）才读
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
		// 弹框 加载数据
		loadingDialog.show(getString(R.string.loading0));
		requestFriendList("getFriendData");
		todayRankTab.setOnClickListener(this);
		worldRankTab.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		myRecordButton.setOnClickListener(this);
		// The friend tab is the initial selection, so it starts unclickable just as onClick leaves
		// a selected tab.
		todayRankTab.setClickable(false);
	}

	/**
	 * Without a network it shows the no-network text in place of the list and closes the dialog
	 * and spinner at once. Otherwise it posts c "ctl000003", m set to the action, and data holding
	 * c_uid and today's date. A "1" result parses the list and starts requestAddState, leaving the
	 * dialog up until that second reply; any other result or a network error shows the
	 * load-failure text.
	 */
	private void requestFriendList(final String action) {
		if (!NetworkChecker.isNetworkAvailable(context)) {
			// refreshLayout is null until createView has run, hence the check.
			if (refreshLayout != null && refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			// 无网络时 显示无网络 提示文字
			rankList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.net_worse_try_again);
			loadingDialog.dismiss();
		} else {
			String url = WatchUtils.baseUrl;
			String currentDate = DateUtils.getCurrentDate();
			// Keys are unquoted, which org.json's lenient parser accepts; for uid 42 and action
			// "getWorldData" the data part reads c_uid:"42" and m reads "getWorldData".
			String requestBody = "{c:\"ctl000003\",m:\"" + action + "\",data:{c_uid:\"" + userId + "\",c_data_tm:\""
					+ currentDate + "\"}}";
			try {
				requestJson = new JSONObject(requestBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestSender.sendBody(context, url, TAG, requestJson,
					new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

						@Override
						public void onSuccessResponse(JSONObject response) {
							LogUtil.log("好友列表==================", response.toString());
							System.out.println("好友页面 = 下发 = " + response.toString());
							// Only the string "1" counts as success; a missing result reads as ""
							// through optString and falls to the failure branch.
							if ("1".equals(response.optString("result"))) {
								emptyText.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.GONE);
								rankList.setVisibility(View.VISIBLE);
								// The list is made visible before parsing; parseFriendData
								// switches back to the empty text if the array is too short.
								parseFriendData(response, action);
								// Started only after a successful list load; on this path its
								// reply is what calls hideLoading.
								new Thread(new Runnable() {
									@Override
									public void run() {
										requestAddState();
									}
								}).start();
							} else {
								System.out.println("好友 获取好友  = no");
								emptyText.setVisibility(View.VISIBLE);
								emptyLayout.setVisibility(View.VISIBLE);
								rankList.setVisibility(View.GONE);
								emptyText.setText(R.string.get_friend_defeat);
								System.out.println("好友 关闭刷新 111");
								hideLoading();
							}
						}

						// The dialog and spinner are closed, the failure text replaces the list,
						// and a toast asks the user to try again.
						@Override
						public void onErrorResponse(NetworkError error) {
							System.out.println("好友 关闭刷新 222");
							hideLoading();
							emptyText.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.VISIBLE);
							rankList.setVisibility(View.GONE);
							emptyText.setText(R.string.get_friend_defeat);
							WatchUtils.showToast(context, R.string.net_worse_try_again);
						}
					});
		}
	}

	TextView popupTitleText;

	/**
	 * Stores data.friend_data in the shared friendData field and binds a new RankAdapter for the
	 * given action. Only the friend ranking enables row clicks that open the detail screen; the
	 * world ranking disables the whole list.
	 */
	private void parseFriendData(JSONObject response, final String action) {
		System.out.println("好友主页 = 解析数据 = " + response);
		try {
			friendData = response.getJSONObject("data").getJSONArray("friend_data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list needs at least two entries: with one or zero, or when friendData is still null,
		// the "no friend added" text is shown. For example, a reply holding only the user's own
		// entry shows the empty text.
		if (friendData != null && friendData.length() > 1) {
			rankAdapter = null;
			if (rankAdapter == null) {
				rankAdapter = new RankAdapter(action);
				rankList.setAdapter(rankAdapter);
			} else {
				rankAdapter.notifyDataSetChanged();
			}
			// Called after binding so every row is built once; that also fills the user's own
			// header fields from the matching row.
			updateListHeight(rankList);
			// 好友排行时 点击跳转到详情页面
			if ("getFriendData".equals(action)) {
				rankList.setEnabled(true);
				// Rows are in array order, so position indexes friendData directly and the rank
				// extra is position + 1; the third row sends "3". If a key is missing, the
				// exception stops filling the intent there, but the activity still starts with the
				// extras put so far.
				rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(context, FriendRankInfoActivity.class);
						try {
							intent.putExtra("friend_uid", friendData.getJSONObject(position).getString("c_uid"));
							intent.putExtra("friend_head", friendData.getJSONObject(position).getString("c_head"));
							intent.putExtra("friend_fid", friendData.getJSONObject(position).getString("c_fid"));
							intent.putExtra("friend_src_uid", friendData.getJSONObject(position).getString("c_src_uid"));
							intent.putExtra("friend_des_uid", friendData.getJSONObject(position).getString("c_des_uid"));
							intent.putExtra("friend_steps", friendData.getJSONObject(position).getString("c_step"));
							intent.putExtra("friend_steps_rank", "" + (position + 1));
							intent.putExtra("friend_like_count",
									friendData.getJSONObject(position).getString("c_like_times"));
							// Name rule shared with RankAdapter and the search: c_src_remark is
							// used only when it is non-empty and c_src_uid equals c_uid; otherwise
							// c_des_remark if non-empty, else c_name. For example, c_src_uid "7",
							// c_uid "7" and c_src_remark "Mom" give "Mom".
							if (!TextUtils.isEmpty(friendData.getJSONObject(position).getString("c_src_remark"))
									&& friendData.getJSONObject(position).getString("c_src_uid")
											.equals(friendData.getJSONObject(position).getString("c_uid"))) {
								intent.putExtra("friend_name",
										friendData.getJSONObject(position).getString("c_src_remark"));
							} else if (TextUtils.isEmpty(friendData.getJSONObject(position).getString("c_des_remark"))) {
								intent.putExtra("friend_name", friendData.getJSONObject(position).getString("c_name"));
							} else {
								intent.putExtra("friend_name",
										friendData.getJSONObject(position).getString("c_des_remark"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
			} else {
				rankList.setEnabled(false);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			rankList.setVisibility(View.GONE);
			emptyText.setText(R.string.rank_no_friend_add);
		}
	}

	/**
	 * Reads the shared friendData at bind time, one row per entry, so a reload that replaces the
	 * field changes what an existing adapter shows. The action decides between the friend layout
	 * of rows (remarks, contact names, the user's header) and the world layout (c_name and steps
	 * only).
	 */
	class RankAdapter extends BaseAdapter {
		String action;

		public RankAdapter(String action) {
			this.action = action;
		}

		@Override
		public int getCount() {
			return friendData.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the JSON entry, or the Integer position when the index cannot be read.
			try {
				return friendData.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder goes into the fragment's holder field and the row's tag, so a recycled row
		 * reuses its looked-up child views. Rank styling, avatar, name, steps and like state are
		 * then filled from friendData at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new RankViewHolder();
				convertView = View.inflate(context, R.layout.friend_rank_list_item, null);
				// Each row is fixed at 60 dp tall.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DimenUtil.dpToPx(60)));
				holder.headImage = (ImageView) convertView.findViewById(R.id.ci_friend_rank_head);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_friend_rank_name);
				holder.nameText.setTag(position);
				holder.contactNameText = (TextView) convertView.findViewById(R.id.tv_friend_contact_name);
				holder.contactNameText.setTag(position);
				holder.stepsText = (TextView) convertView.findViewById(R.id.tv_friend_rank_steps);
				holder.stepsText.setTag(position);
				holder.rankText = (TextView) convertView.findViewById(R.id.tv_friend_rank);
				holder.rankText.setTag(position);
				holder.firstIcon = (ImageView) convertView.findViewById(R.id.iv_friend_rank_first);
				holder.headCircle = (ImageView) convertView.findViewById(R.id.iv_friend_rank_head_circle);
				holder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_friend_rank_item_like);
				holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_friend_rank_item_like);
				holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_friend_like_icon);
				holder.likeCountText.setTypeface(FontUtil.getPrimaryTypeface(context));
				convertView.setTag(holder);
			} else {
				holder = (RankViewHolder) convertView.getTag();
			}
			holder.rankText.setTypeface(FontUtil.getPrimaryTypeface(context));
			holder.stepsText.setTypeface(FontUtil.getSecondaryTypeface(context));
			// The first three positions get medal backgrounds instead of a number, and position 0
			// gets the green avatar ring. From position 3 on the rank number is shown with a gray
			// ring, so position 3 reads "4".
			if (position == 0) {
				holder.rankText.setBackgroundResource(R.drawable.icon_first);
				holder.headCircle.setImageResource(R.drawable.icon_friend_head_green_circle);
			} else if (position == 1) {
				holder.rankText.setBackgroundResource(R.drawable.icon_second);
			} else if (position == 2) {
				holder.rankText.setBackgroundResource(R.drawable.icon_third);
			} else {
				holder.firstIcon.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.VISIBLE);
				holder.rankText.setText("" + (position + 1));
				holder.rankText.setPadding(20, 0, 0, 0);
				holder.headCircle.setImageResource(R.drawable.icon_friend_head_gray_circle);
			}
			try {
				String head = friendData.getJSONObject(position).getString("c_head");
				// An empty c_head falls back to the default avatar; otherwise BitmapUtils loads
				// the URL into the view.
				if (!TextUtils.isEmpty(head)) {
					bitmapUtils.display(holder.headImage, head);
				} else {
					holder.headImage.setImageResource(R.drawable.default_header);
				}
				// 我的好友 昵称
				if ("getFriendData".equals(action)) {
					if (!TextUtils.isEmpty(friendData.getJSONObject(position).getString("c_src_remark"))
							&& friendData.getJSONObject(position).getString("c_src_uid")
									.equals(friendData.getJSONObject(position).getString("c_uid"))) {
						holder.nameText.setText(friendData.getJSONObject(position).getString("c_src_remark"));
					} else if (TextUtils.isEmpty(friendData.getJSONObject(position).getString("c_des_remark"))) {
						holder.nameText.setText(friendData.getJSONObject(position).getString("c_name"));
					} else {
						holder.nameText.setText(friendData.getJSONObject(position).getString("c_des_remark"));
					}
					// A contact name is added in parentheses when c_mobile is a key in contactMap,
					// both are non-empty, the number is not the user's own mobile and
					// StringUtil.isNumeric rejects the name. The lookup is an exact string match,
					// so a number saved with spaces does not match the same digits without them.
					if (contactMap != null) {
						try {
							String cmobile = friendData.getJSONObject(position).getString("c_mobile");
							String name = contactMap.get(friendData.getJSONObject(position).getString("c_mobile"));
							if (name != null && !name.equals("") && cmobile != null && !cmobile.equals("")
									&& !cmobile.equals(userInfo.getMobile())) {
								if (!StringUtil.isNumeric(name)) {
									holder.contactNameText.setText("(" + name + ")");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					holder.stepsText.setText(friendData.getJSONObject(position).getString("c_step"));
					// The user's own row also fills the header: steps, rank position + 1, avatar
					// (stored under "headUrl" in preferences when non-empty), name from c_name and
					// like count. This happens only when that row is bound, which updateListHeight
					// forces for every row.
					if (userId.equals(friendData.getJSONObject(position).getString("c_uid"))) {
						myStepText.setText(friendData.getJSONObject(position).getString("c_step"));
						myRankText.setText("" + (position + 1));
						// 我的 头像
						String c_head = friendData.getJSONObject(position).getString("c_head");
						if (!TextUtils.isEmpty(c_head)) {
							bitmapUtils.display(myHeadView, friendData.getJSONObject(position).getString("c_head"));
							PrefsUtil.putString(context, "headUrl",
									friendData.getJSONObject(position).getString("c_head"));
						}
						// 我的 昵称
						tvUsername.setText(friendData.getJSONObject(position).getString("c_name"));
						tvMyRankText.setText(friendData.getJSONObject(position).getString("c_like_times"));
					}
				} else {

					// World rows show only the server name and steps, with no remarks or contact
					// names.
					holder.nameText.setText(friendData.getJSONObject(position).getString("c_name"));
					holder.stepsText.setText(friendData.getJSONObject(position).getString("c_step"));
				}
				holder.likeCountText.setText(friendData.getJSONObject(position).getString("c_like_times"));
				// A "1" in c_clicklike means already liked: the icon is shown filled and a reused
				// row's click handler is cleared.
				if ("1".equals(friendData.getJSONObject(position).getString("c_clicklike"))) {
					holder.likeIcon.setImageResource(R.drawable.icon_friend_like);
					holder.likeLayout.setOnClickListener(null);
				} else {
					holder.likeIcon.setImageResource(R.drawable.icon_friend_non_like);
					// The arguments are passed as (c_clicklike, position, c_uid), which the
					// constructor and toggleLike take as (likeState, position, friendUid).
					holder.likeLayout.setOnClickListener(new RankLikeClickListener(
							friendData.getJSONObject(position).getString("c_clicklike"), position,
							friendData.getJSONObject(position).getString("c_uid"), holder, friendData));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Set by every RankAdapter.getView call, so it refers only to the row being bound at that
	 * moment.
	 */
	RankViewHolder holder;

	/**
	 * Child views of one rank row, looked up once when the row is inflated.
	 */
	class RankViewHolder {
		ImageView headImage;
		TextView nameText;
		TextView contactNameText;
		TextView stepsText;
		TextView rankText;
		ImageView firstIcon;
		ImageView headCircle;
		TextView likeCountText;
		RelativeLayout likeLayout;
		ImageView likeIcon;
	}

	/**
	 * Sets the ListView's height to the sum of all row heights plus the dividers between them, so
	 * every row is laid out at once instead of scrolling inside a fixed height. Each row is built
	 * fresh with getView(i, null, ...). For example, 4 rows of 150 px each with a 2 px divider
	 * give 600 + 2 × 3 = 606 px. Without an adapter nothing changes.
	 */
	public void updateListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			// Zero specs mean UNSPECIFIED, so each row reports the height its content wants.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Cancels pending requests queued under the "FriendRankFragment" tag, the same value as TAG in
	 * every sendBody here, and closes the loading dialog directly.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (BaseApplication.getInstance() != null) {
			BaseApplication.getInstance().cancelPendingRequests("FriendRankFragment");
		}
		loadingDialog.dismiss();
	}

	/**
	 * Reloads the friend ranking only when BaseApplication.friendDataChanged is set, then clears
	 * the flag so the next resume does not reload again. A new LoadingDialog replaces the old one
	 * before it is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (BaseApplication.friendDataChanged) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show(getString(R.string.loading0));
			BaseApplication.friendDataChanged = false;
			System.out.println("好友页面 = 00000");
			requestFriendList("getFriendData");
		}
	}

	/**
	 * Stops the refresh spinner so it is not left running while the fragment is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (refreshLayout != null && refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);

		}
	}

	/**
	 * Switching tabs sets rankAction, swaps the segmented backgrounds and text colours, makes the
	 * chosen tab unclickable and the other clickable, then reloads. Unlike initData and onRefresh,
	 * a tab switch does not show the loading dialog. Three different views open the search popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_friend_tab_today_rank:
			rankAction = "getFriendData";
			todayRankTab.setBackgroundResource(R.drawable.segmented_unit_left_selected);
			todayRankTab.setTextColor(Color.parseColor("#ffffff"));
			worldRankTab.setBackgroundResource(R.drawable.segmented_unit_right_normal);
			worldRankTab.setTextColor(Color.parseColor("#3d3d3d"));
			todayRankTab.setClickable(false);
			worldRankTab.setClickable(true);
			requestFriendList("getFriendData");
			break;
		case R.id.tv_friend_tab_world_rank:
			rankAction = "getWorldData";
			todayRankTab.setBackgroundResource(R.drawable.segmented_unit_left_normal);
			todayRankTab.setTextColor(Color.parseColor("#3d3d3d"));
			worldRankTab.setBackgroundResource(R.drawable.segmented_unit_right_selected);
			worldRankTab.setTextColor(Color.parseColor("#ffffff"));
			worldRankTab.setClickable(false);
			todayRankTab.setClickable(true);
			requestFriendList("getWorldData");
			break;
		case R.id.iv_friend_my_record:
			startActivity(new Intent(context, FriendRecordActivity.class));
			break;
		case R.id.iv_friend_search:
			// 打开搜索界面
			showSearchPopup();
			break;
		case R.id.friend_r_search:// 好友页面 搜索栏
			showSearchPopup();
			break;
		// The cancel view lives in the popup layout; showSearchPopup registers this fragment as
		// its listener, so searchPopup is already set when this runs.
		case R.id.tv_search_cancel:
			// 取消搜索界面
			searchPopup.dismiss();
			break;
		case R.id.public_main_friend_search:
			// 好友页面 添加 搜索点击事件
			showSearchPopup();
			break;
		case R.id.public_main_friend_add:
			startActivity(new Intent(context, AddAndSearchActivity.class));
			break;
		}
	}

	/**
	 * Builds a new full-screen PopupWindow on each call. It holds a search box whose listener
	 * filters the loaded friends and a cancel button routed to onClick. It is placed at y =
	 * getVisibleTop(), and the soft keyboard is toggled so typing can start at once.
	 */
	void showSearchPopup() {
		// 加载popwindow的布局文件
		View contentView = View.inflate(context, R.layout.popup_window_search, null);
		popupTitleText = (TextView) contentView.findViewById(R.id.public_main_head_title);
		popupTitleText.setText(getString(R.string.search_friend));
		searchResultList = (ListView) contentView.findViewById(R.id.lv_search_result);
		emptySearchLayout = (LinearLayout) contentView.findViewById(R.id.null_data_layout_seek_friend);
		searchEdit = (EditText) contentView.findViewById(R.id.edit_search);
		// 设置监听器
		searchEdit.setFocusable(true);
		// The search uses the friendData array held when the popup opens (an empty one while no
		// list has loaded); a later reload replaces the field but not this listener's copy.
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(friendData != null ? friendData : new JSONArray()));
		TextView cancel = (TextView) contentView.findViewById(R.id.tv_search_cancel);
		cancel.setOnClickListener(this);
		// 设置宽度和高度
		searchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup's EditText take key input and the keyboard's search action.
		searchPopup.setFocusable(true);
		searchPopup.setOutsideTouchable(true);
		searchPopup.setTouchable(true);
		// 点击其他的地方窗口消失
		searchPopup.setBackgroundDrawable(new ColorDrawable());
		searchPopup.showAtLocation(rootView, Gravity.CLIP_VERTICAL, 0, getVisibleTop());
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Acts only on the keyboard's search action: it hides the keyboard, trims the query and, if
	 * the query is non-empty, collects the entries whose c_name or displayed remark contains it.
	 * Matching is a case-sensitive substring test, and an empty query leaves the previous results
	 * on screen. Returning true marks the search action handled; other actions return false.
	 */
	private class SearchEditorActionListener implements TextView.OnEditorActionListener {

		private JSONArray friendArray;

		public SearchEditorActionListener(JSONArray friendArray) {
			this.friendArray = friendArray;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 搜索、search
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (im.isActive()) {
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				final String keyword = searchEdit.getText().toString().trim();
				final JSONArray matchFriends = new JSONArray();
				if (!TextUtils.isEmpty(keyword)) {
					for (int i = 0; i < friendArray.length(); i++) {
						try {
							// The remark tested follows the display-name rule: c_src_remark when
							// the source side applies, otherwise c_des_remark. A query of "Li"
							// matches a c_name of "Xiao Li" even with no remark.
							if (!TextUtils.isEmpty(friendArray.getJSONObject(i).getString("c_src_remark"))
									&& friendArray.getJSONObject(i).getString("c_src_uid")
											.equals(friendArray.getJSONObject(i).getString("c_uid"))) {
								if (friendArray.getJSONObject(i).getString("c_name").contains(keyword)
										|| friendArray.getJSONObject(i).getString("c_src_remark").contains(keyword)) {
									matchFriends.put(friendArray.get(i));
								}
							} else if (friendArray.getJSONObject(i).getString("c_name").contains(keyword)
									|| friendArray.getJSONObject(i).getString("c_des_remark").contains(keyword)) {
								matchFriends.put(friendArray.get(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A fresh adapter per search; its constructor switches between the
					// empty-result layout and the list.
					searchResultList.setAdapter(new SearchResultAdapter(matchFriends));
					// Always sends c_name as friend_name, without the remark rule, and
					// friend_steps_rank is the match's position plus one, so the first match sends
					// "1".
					searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(context, FriendRankInfoActivity.class);
							try {
								intent.putExtra("friend_uid", matchFriends.getJSONObject(position).getString("c_uid"));
								intent.putExtra("friend_head", matchFriends.getJSONObject(position).getString("c_head"));
								intent.putExtra("friend_name", matchFriends.getJSONObject(position).getString("c_name"));
								intent.putExtra("friend_fid", matchFriends.getJSONObject(position).getString("c_fid"));
								intent.putExtra("friend_src_uid",
										matchFriends.getJSONObject(position).getString("c_src_uid"));
								intent.putExtra("friend_des_uid",
										matchFriends.getJSONObject(position).getString("c_des_uid"));
								intent.putExtra("friend_steps",
										matchFriends.getJSONObject(position).getString("c_step"));
								intent.putExtra("friend_steps_rank", "" + (position + 1));
								intent.putExtra("friend_like_count",
										matchFriends.getJSONObject(position).getString("c_like_times"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							searchPopup.dismiss();
							startActivity(intent);
						}
					});
				}
				return true;
			}
			return false;
		}

	}

	/**
	 * The constructor sets the list's parent background to white and shows either the empty layout
	 * or the list. It uses the searchResultList and emptySearchLayout of the popup that is
	 * currently built.
	 */
	class SearchResultAdapter extends BaseAdapter {
		private JSONArray results;

		public SearchResultAdapter(JSONArray results) {
			this.results = results;
			((View) searchResultList.getParent()).setBackgroundColor(Color.WHITE);
			if (results.length() <= 0) {
				searchResultList.setVisibility(View.GONE);
				emptySearchLayout.setVisibility(View.VISIBLE);
			} else {
				emptySearchLayout.setVisibility(View.GONE);
				if (searchResultList.getVisibility() == View.GONE) {
					searchResultList.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public int getCount() {
			return results.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return results.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills steps, avatar and name, using the same name rule as the rank list. Each bound row
		 * creates its own BitmapUtils, and an empty c_head leaves the image view as it was.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchViewHolder holder;
			if (convertView == null) {
				holder = new SearchViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_care_pepole, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						DimenUtil.dpToPx(60)));
				holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head_pic);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.contactNameText = (TextView) convertView.findViewById(R.id.tv_contact_name);
				holder.healthScoreText = (TextView) convertView.findViewById(R.id.tv_health_scores);
				holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_friend_search_item_like);
				holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_friend_search_like_icon);
				holder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_friend_search_item_like);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}
			holder.healthScoreText.setTypeface(FontUtil.getSecondaryTypeface(context));
			holder.likeCountText.setTypeface(FontUtil.getPrimaryTypeface(context));
			try {
				holder.healthScoreText.setText(results.getJSONObject(position).getString("c_step"));

				if (!TextUtils.isEmpty(results.getJSONObject(position).getString("c_head"))) {
					new BitmapUtils(context).display(holder.headImage,
							results.getJSONObject(position).getString("c_head"));
				}
				if (!TextUtils.isEmpty(results.getJSONObject(position).getString("c_src_remark"))
						&& results.getJSONObject(position).getString("c_src_uid")
								.equals(results.getJSONObject(position).getString("c_uid"))) {
					holder.nameText.setText(results.getJSONObject(position).getString("c_src_remark"));
				} else if (TextUtils.isEmpty(results.getJSONObject(position).getString("c_des_remark"))) {
					holder.nameText.setText(results.getJSONObject(position).getString("c_name"));
				} else {
					holder.nameText.setText(results.getJSONObject(position).getString("c_des_remark"));
				}
				if (contactMap != null) {
					System.out.println("搜索好友 contactMap.size() = " + contactMap.size());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	public class SearchViewHolder {
		ImageView headImage;
		TextView nameText;
		TextView healthScoreText;
		TextView contactNameText;
		RelativeLayout likeLayout;
		TextView likeCountText;
		ImageView likeIcon;
	}

	/**
	 * Holds the like state, position and friend uid for one search row and hands them to the
	 * SearchViewHolder overload of toggleLike.
	 */
	private class SearchLikeClickListener implements View.OnClickListener {
		int position;
		String friendUid;
		SearchViewHolder holder;
		String likeState;
		JSONArray friendArray;

		public SearchLikeClickListener(String likeState, int position, String friendUid, SearchViewHolder holder,
				JSONArray friendArray) {
			this.likeState = likeState;
			this.position = position;
			this.friendUid = friendUid;
			this.holder = holder;
			this.friendArray = friendArray;
		}

		@Override
		public void onClick(View v) {
			toggleLike(likeState, position, friendUid, holder);
		}
	}

	/**
	 * Created by RankAdapter only for rows whose c_clicklike is not "1", and passes its stored
	 * values to the RankViewHolder overload of toggleLike.
	 */
	private class RankLikeClickListener implements View.OnClickListener {
		int position;
		String friendUid;
		RankViewHolder holder;
		String likeState;
		JSONArray friendArray;

		public RankLikeClickListener(String likeState, int position, String friendUid, RankViewHolder holder,
				JSONArray friendArray) {
			this.likeState = likeState;
			this.position = position;
			this.friendUid = friendUid;
			this.holder = holder;
			this.friendArray = friendArray;
		}

		@Override
		public void onClick(View v) {
			toggleLike(likeState, position, friendUid, holder);
		}
	}

	/**
	 * Sends clickLike with the state flipped: "0" becomes "1", any other value becomes "0". On a
	 * "1" result it updates the row in place. A like shows the filled icon and c_like_times + 1,
	 * so "5" becomes "6", and makes the like area unclickable; an unlike shows the empty icon and
	 * c_like_times - 1. friendData itself is not changed. An error shows the retry toast.
	 */
	private void toggleLike(final String likeState, int position, String friendUid, final RankViewHolder holder) {
		String url = WatchUtils.baseUrl;
		// like
		String newLikeState;
		if ("0".equals(likeState)) {
			newLikeState = "1";
		} else {
			newLikeState = "0";
		}
		String body = "{c:\"ctl000003\",m:\"clickLike\",data:{c_uid:\"" + friendUid + "\",c_src_uid:\"" + userId
				+ "\",c_islike:\"" + newLikeState + "\"}}";
		try {
			likeRequest = new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A final copy so the anonymous callback can read the position.
		final int likePos = position;
		RequestSender.sendBody(context, url, TAG, likeRequest,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

					@Override
					public void onSuccessResponse(JSONObject response) {
						if ("1".equals(response.optString("result"))) {
							if ("0".equals(likeState)) {
								holder.likeIcon.setImageResource(R.drawable.icon_friend_like);
								int likeCount;
								try {
									likeCount = Integer
											.parseInt(friendData.getJSONObject(likePos).getString("c_like_times"));
									likeCount = likeCount + 1;
									holder.likeCountText.setText("" + likeCount);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								holder.likeLayout.setClickable(false);
							} else {
								holder.likeIcon.setImageResource(R.drawable.icon_friend_non_like);
								int likeCount;
								try {
									likeCount = Integer
											.parseInt(friendData.getJSONObject(likePos).getString("c_like_times"));
									likeCount = likeCount - 1;
									holder.likeCountText.setText("" + likeCount);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						WatchUtils.showToast(context, R.string.net_worse_try_again);
					}
				});
	}

	/**
	 * Same request and flip rule for a search row. On success it reads c_like_times from
	 * friendData at the given position, adjusts it by one, and after a like makes likeCountText
	 * unclickable.
	 */
	private void toggleLike(final String likeState, final int position, String friendUid,
			final SearchViewHolder holder) {
		String url = WatchUtils.baseUrl;
		// like
		String newLikeState;
		if ("0".equals(likeState)) {
			newLikeState = "1";
		} else {
			newLikeState = "0";
		}
		String body = "{c:\"ctl000003\",m:\"clickLike\",data:{c_uid:\"" + friendUid + "\",c_src_uid:\"" + userId
				+ "\",c_islike:\"" + newLikeState + "\"}}";
		try {
			likeRequest = new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, url, TAG, likeRequest,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

					@Override
					public void onSuccessResponse(JSONObject response) {
						if ("1".equals(response.optString("result"))) {
							if ("0".equals(likeState)) {
								holder.likeIcon.setImageResource(R.drawable.icon_friend_like);
								int searchLikeCount;
								try {
									searchLikeCount = Integer
											.parseInt(friendData.getJSONObject(position).getString("c_like_times"));
									searchLikeCount = searchLikeCount + 1;
									holder.likeCountText.setText("" + searchLikeCount);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								holder.likeCountText.setClickable(false);
							} else {
								holder.likeIcon.setImageResource(R.drawable.icon_friend_non_like);
								int searchLikeCount;
								try {
									searchLikeCount = Integer
											.parseInt(friendData.getJSONObject(position).getString("c_like_times"));
									searchLikeCount = searchLikeCount - 1;
									holder.likeCountText.setText("" + searchLikeCount);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						WatchUtils.showToast(context, R.string.net_worse_try_again);
					}
				});
	}

	/**
	 * Top edge, in pixels, of the window's visible display frame, used as the search popup's y
	 * offset.
	 */
	private int getVisibleTop() {
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	/**
	 * Shows the dialog and reloads the current tab's ranking; the spinner and dialog close through
	 * hideLoading or the no-network branch.
	 */
	@Override
	public void onRefresh() {
		// 弹框 加载数据
		loadingDialog.show(getString(R.string.loading0));
		System.out.println("好友页面 = 111111");
		requestFriendList(rankAction);
	}

	/**
	 * Fills contactMap from every phone row of the contacts provider, keyed by the number exactly
	 * as stored. Rows without a number are skipped, and a later row with the same number replaces
	 * the earlier name. A null cursor leaves the map empty; otherwise the cursor is closed after
	 * the loop.
	 */
	private void loadContacts() {
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION,
				null, null, null);
		// 定义联系人Map
		contactMap = new HashMap<String, String>();
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor.getString(0);
				// 得到联系人ID
				Long contactID = phoneCursor.getLong(3);
				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(2);
				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;
				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.default_header);
				}
				// Duplicate numbers keep the last name read, since put overwrites.
				contactMap.put(phoneNumber, contactName);
			}
			phoneCursor.close();
		}
	}

	/**
	 * Posts m "gFRL" with the user as c_des_uid, from the thread started in requestFriendList.
	 * Either reply calls hideLoading, which is what closes the dialog and spinner after a
	 * successful list load. A "1" result then sets the add button's icon from the reply.
	 */
	private void requestAddState() {
		String body = "{c:\"ctl000003\",m:\"gFRL\",data:{c_des_uid:\"" + userId + "\"}}";
		try {
			addStateRequest = new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, addStateRequest,
				new BaseRequest(context, BaseRequest.successListener, BaseRequest.errorListener) {

					@Override
					public void onSuccessResponse(JSONObject response) {
						System.out.println("好友 关闭刷新 333");
						hideLoading();
						LogUtil.log(TAG, response.toString());
						if ("1".equals(response.optString("result"))) {
							System.out.println("好友 添加好友 成功");
							updateAddButton(response);
						} else {
							System.out.println("好友 添加好友 失败");
						}
					}

					@Override
					public void onErrorResponse(NetworkError error) {
						System.out.println("好友 关闭刷新 111");
						hideLoading();
						LogUtil.log(TAG, "error");
						WatchUtils.showToast(context, R.string.net_worse_try_again);
						System.out.println("好友 添加好友 错误");
					}
				});
	}

	// 更新 添加按钮的背景
	private void updateAddButton(JSONObject response) {
		System.out.println("好友 添加好友 result  = " + response);
		// The badged icon is used when FriendCountParser.hasNewRequest returns true for the reply;
		// otherwise the plain icon is set.
		if (FriendCountParser.hasNewRequest(response)) {
			System.out.println("好友 添加好友 大于等于");
			addButton.setBackgroundResource(R.drawable.my_img_add_new_white);
		} else {
			System.out.println("好友 添加好友 000000");
			addButton.setBackgroundResource(R.drawable.my_img_add_white);
		}
	}

	/**
	 * Closes the dialog and stops the spinner, each only if active, so several callbacks can call
	 * it in any order.
	 */
	void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (refreshLayout != null && refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

}
