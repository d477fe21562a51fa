/*
 * Builds an add-friends screen from the device phone book. Once READ_CONTACTS is granted,
 * LoadContactsTask reads phone numbers on a background thread into contacts and contactNames, then
 * uploads them as one comma-separated string. handleUploadResult turns the server reply into
 * joinUsers for the join list and trims contacts down to the numbers the server did not return,
 * which feed the invite list. Rows send follow or invite requests through RequestSender, each
 * tagged with TAG so onDestroy can cancel them. A search popup matches names across both lists,
 * and follow replies restyle the clicked row and set BaseApplication.friendDataChanged.
 */
package com.melrenia.yxdwatch.friend;

import com.android.volley.NetworkError;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.bean.JoinBengxinBean;
import com.melrenia.yxdwatch.bean.JoinBengxinBean.user_data;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.util.AppManager;
import app.util.JsonUtil;
import util.Logger;
import util.PrefsUtil;
import app.util.StringUtil;
import app.util.WatchUtils;

import dialog.LoadingDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header, tab and search-bar clicks go through onClick here; list rows use their own listener
 * classes that capture a row's position and holder.
 */
public class ContactFriendActivity extends Activity implements OnClickListener {
	/**
	 * Every request from this screen is sent under this tag, which is how onDestroy finds the ones
	 * still pending.
	 */
	protected static final String TAG = "ContactFriendActivity";
	private Context context;
	private AppManager appManager;
	/**
	 * Phone-book entries from readPhoneContacts. handleUploadResult later removes the numbers the
	 * server reported and the user's own number, leaving the invite candidates that InviteAdapter
	 * reads directly.
	 */
	private List<user_data> contacts = new ArrayList<user_data>();
	private JSONObject uploadObject;
	/**
	 * Every phone-book number joined by commas, built in readPhoneContacts and sent as a single
	 * value by uploadContacts.
	 */
	private String contactMobiles = "";
	/**
	 * Numbers of every user in the server reply. They are collected before the join list drops
	 * already-added or pending entries, so those numbers are also kept out of the invite list.
	 */
	private ArrayList<String> joinedMobiles; 
	/**
	 * The column order fixes the cursor indexes used in readPhoneContacts: 0 is the name, 1 the
	 * number, 2 the photo id and 3 the contact id.
	 */
	private final static String[] PROJECTION = { "display_name", "data1", "photo_id",
		"contact_id" };
	/**
	 * Maps a phone number to its phone-book name. It is created in readPhoneContacts, so it is
	 * null until the background read has run; when a number appears twice, the last name read
	 * wins.
	 */
	private Map<String, String> contactNames;
	private ListView inviteListView;


	private ListView joinListView;
	private InviteAdapter inviteAdapter;
	private JoinAdapter joinAdapter;
	/**
	 * Current user's id and number, read from preferences in onCreate and sent as the source of
	 * follow and invite requests.
	 */
	private String uid;
	private String mobile;
	private JSONObject inviteObject;
	private List<user_data> joinUsers = new ArrayList<user_data>();// 通讯录中可以加的朋友列表
	/**
	 * Phone-book names for the server users, looked up by number and kept in reply order; a number
	 * missing from the phone book adds null.
	 */
	private List<String> joinNames = new ArrayList<String>();
	private LinearLayout searchLayout;

	private RelativeLayout searchBar;
	/**
	 * A new popup is built on every search-bar tap, and the cancel handler dismisses the most
	 * recent one.
	 */
	private PopupWindow searchPopup;
	private ListView searchListView;

	private LinearLayout emptyLayout;
	private EditText searchEdit;
	/**
	 * Replaced on each search so that its constructor can switch between the result list and the
	 * empty view.
	 */
	private SearchAdapter searchAdapter;
	private TextView joinTab;
	private TextView inviteTab;
	/**
	 * Request bodies are rebuilt on every call. Following from the join list and following from
	 * search both write followObject.
	 */
	private JSONObject followObject;
	private JSONObject cancelObject;
	private static final int STATE_NONE = 0;
	private static final int STATE_ADDED = 1;
	private static final int STATE_PENDING = 2;
	private static final int STATE_SENT = 3;
	private LoadingDialog loadingDialog;
	private TextView titleView;

	/**
	 * Order matters here: the views and loadingDialog must exist before startLoadContacts, because
	 * LoadContactsTask shows the dialog in onPreExecute and the upload reply touches the tabs and
	 * lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_friend);
		joinedMobiles = new ArrayList<String>();
		context = this;
		appManager = AppManager.getInstance();
		appManager.addActivity(this);
		// Both values default to empty strings when preferences hold nothing. handleUploadResult
		// compares them against server and phone-book data.
		uid = PrefsUtil.getString(context, "uid", "");
		mobile = PrefsUtil.getString(context, "mobile", "");
		initView();
		loadingDialog = new LoadingDialog(context);
		startLoadContacts();

	}

	private void initView() {
		joinTab = (TextView) findViewById(R.id.tv_contact_join_bengxin);
		joinTab.setOnClickListener(this);
		inviteTab = (TextView) findViewById(R.id.tv_contact_invite_bengxin);
		inviteTab.setOnClickListener(this);
		inviteListView = (ListView) findViewById(R.id.lv_search_contact_listview);
		joinListView = (ListView) findViewById(R.id.lv_contact_join_listview);
		searchLayout = (LinearLayout) findViewById(R.id.ll_contact_search);
		searchLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.public_head_title);
		titleView.setText(getString(R.string.add_contact_friend));
		findViewById(R.id.public_head_back).setOnClickListener(this);

		searchBar = (RelativeLayout) findViewById(R.id.re_contact_search);
		searchBar.setOnClickListener(this);
	}

	private void startLoadContacts() {
		// 读取通讯录需先获得运行时权限，允许后再读
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			new LoadContactsTask(this).execute();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 0);
		}
	}

	/**
	 * Only the first result is checked because a single permission is requested. A grant re-enters
	 * startLoadContacts, which now passes its check and starts the task.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startLoadContacts();
		}
	}
	/**
	 * Builds the body as JSON text, with JSONObject.quote escaping the uid and the number string,
	 * then parses it. Result "1" hands the raw reply to handleUploadResult, which dismisses the
	 * loading dialog. Any other result, or a network error, dismisses it here and hides both tabs.
	 */
	private void uploadContacts() {
		String obj = "{c:\"ctl000003\",m:\"gBXU\",data:{c_uid:" + JSONObject.quote(uid)
				+ ",contacts:" + JSONObject.quote(contactMobiles.trim()) + "}}";
		try {
			uploadObject = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// RequestSender posts the body to WatchUtils.baseUrl under TAG, and the anonymous
		// BaseRequest overrides both reply handlers.
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, uploadObject, new BaseRequest(context,
				BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject jsonObj) {
				Logger.log("上传通讯录================", jsonObj.toString());
				if (jsonObj.optString("result").equals("1")) {// 如果请求服务器成功，则进行请求结果处理
					handleUploadResult(jsonObj.toString());
				} else {
					loadingDialog.dismiss();
					joinTab.setVisibility(View.GONE);
					inviteTab.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				joinTab.setVisibility(View.GONE);
				inviteTab.setVisibility(View.GONE);
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Appends each server user's number to joinedMobiles, keeping duplicates. Nothing clears the
	 * list, so repeated replies keep adding to it.
	 */
	void collectJoinedMobiles(List<user_data> my_data){
		for (int i = 0; i < my_data.size(); i++) {
			System.out.println("my_data = "+my_data.get(i).c_mobile);
			joinedMobiles.add(my_data.get(i).c_mobile);
		}
		System.out.println("my_data = size "+joinedMobiles.size());
	}
	/**
	 * Parses the reply into JoinBengxinBean and fills both lists. A non-empty user list becomes
	 * joinUsers; its numbers and phone-book names are collected before any entry is removed.
	 * Afterwards contacts loses every number the server returned, so the invite tab shows only
	 * people the server did not list.
	 */
	private void handleUploadResult(String json) {
		JoinBengxinBean bean = JsonUtil.fromJson(json, JoinBengxinBean.class);
		List<JoinBengxinBean.user_data> data = bean.data.user_data;
		// An empty user list leaves joinUsers and the join adapter untouched, but the invite list
		// below is still trimmed and shown.
		if (data.size() > 0) {
			joinUsers = data;
			collectJoinedMobiles(joinUsers);
			collectJoinNames(data);
			if (joinAdapter == null) {
				// data and joinUsers are the same list object, so removals here shrink what
				// JoinAdapter shows. Entries are dropped when in state 1 or 2 or when they are the
				// user's own uid, and i-- re-examines the element that shifted into the removed
				// slot. For example, states [1,0,2,0] leave the two "0" entries. This pruning runs
				// only when the adapter is first created.
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).c_state.equals("1")
							|| data.get(i).c_state.equals("2")
							|| data.get(i).c_uid.equals(uid)) {//已经是好友或收到邀请同一个人
						data.remove(i);
						i--;
					}
				}
				joinAdapter = new JoinAdapter(joinUsers, joinNames);
				joinListView.setAdapter(joinAdapter);
			} else {
				joinAdapter.notifyDataSetChanged();
			}
		}
		// Example: contacts 111, 222 and 333, joinedMobiles 222 and own mobile 333 leave only 111.
		// The own-number test sits inside the outer loop, so it applies only when at least one
		// joined number exists.
		if(joinedMobiles != null && joinedMobiles.size()>=1){
			for (int i = 0; i < joinedMobiles.size(); i++) {
				for (int j = 0; j < contacts.size(); j++) {
					if (joinedMobiles.get(i).equals(contacts.get(j).c_mobile) || mobile.equals(contacts.get(j).c_mobile)) {
						// j-- keeps the index on the element that moved into the removed slot, so
						// adjacent matches are not skipped.
						contacts.remove(j);
						j--;
					}
				}
			}
		}
		Logger.log("通讯录中好友的长度------------------",String.valueOf(contacts.size()));
		// InviteAdapter reads the contacts field itself, so the trimmed list shows without being
		// passed in.
		if (inviteAdapter == null) {
			inviteAdapter = new InviteAdapter();
			inviteListView.setAdapter(inviteAdapter);
		} else {
			inviteAdapter.notifyDataSetChanged();
		}
		// Closes the dialog opened by LoadContactsTask.onPreExecute on the success path.
		loadingDialog.dismiss();
	}

	// 关注朋友名字
	private void collectJoinNames(List<user_data> data) {
		// Relies on contactNames already built by readPhoneContacts, which always finishes before
		// the upload starts. Numbers are matched as exact strings, so a number formatted
		// differently by the server finds no name.
		for (int i = 0; i < data.size(); i++) {
			System.out.println("好友 这里需要输出 = "+contactNames.get(data.get(i).c_mobile));
			joinNames.add(contactNames.get(data.get(i).c_mobile));
		}
	}
	// 取消关注
	private void cancelFollow(String c_uid,
			final List<user_data> joinData, final int position,
			final JoinHolder holder) {
		// Asks the server to drop the follow from uid to c_uid. The reply edits the captured row
		// entry and holder in place rather than notifying the adapter.
		String obj = "{c:\"ctl000003\",m:\"dFBU\",data:{c_src_uid:" + JSONObject.quote(uid)
				+ ",c_des_uid:" + JSONObject.quote(c_uid) + "}}";
		try {
			cancelObject = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, cancelObject, new BaseRequest(context,
				BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject jsonObj) {
				Logger.log("取消关注---------------", jsonObj.toString());
				if (jsonObj.optString("result").equals("1")) {// 如果请求服务器成功，则进行请求结果处理
					// On success, the row goes back to state "0" and the add styling is restored.
					// friendDataChanged tells other screens that the friend list changed.
					joinData.get(position).c_state = "0";
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_empty);
					holder.statusText.setText(R.string.add);
					holder.statusText.setTextColor(Color.BLACK);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_little_icon);
					BaseApplication.friendDataChanged = true;
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				Logger.log("取消关注---------------", "失败");
			}
		});
	}
	// 发送关注消息
	private void sendFollow(String c_uid,
			final List<user_data> joinData, final int position,
			final JoinHolder holder) {
		// Sends a follow request from uid to c_uid, with the new_friend_tip text as the message
		// and each value escaped by JSONObject.quote. On result "1" the entry's state becomes "3"
		// and the captured holder is restyled to match how JoinAdapter draws state "3". Any other
		// result leaves the row unchanged, and a network error is only logged.
		String obj = "{c:\"ctl000003\",m:\"aF\",data:{c_src_uid:" + JSONObject.quote(uid)
				+ ",c_des_uid:" + JSONObject.quote(c_uid) + ",c_message:"
				+ JSONObject.quote(getString(R.string.new_friend_tip)) + "}}";
		try {
			followObject = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, followObject, new BaseRequest(context,
				BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject jsonObj) {
				Logger.log("关注好友---------------", jsonObj.toString());
				if (jsonObj.optString("result").equals("1")) {// 如果请求服务器成功，则进行请求结果处理
					joinData.get(position).c_state = "3";
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_new);
					holder.statusText.setText(R.string.already_issued);
					holder.statusText.setTextColor(Color.WHITE);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_right_little_icon);
					BaseApplication.friendDataChanged = true;
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				Logger.log("关注好友---------------", "失败");
			}
		});
	}

	// 从本机手机通讯录获取联系人
	private void readPhoneContacts() {
		// Runs on the LoadContactsTask worker thread. Each phone row with a non-empty number
		// becomes a user_data holding only a name and a number, added to contacts and to
		// contactNames. contactMobiles is then built from contacts.
		ContentResolver resolver = context.getContentResolver();
		 Cursor cursor = resolver.query(Phone.CONTENT_URI, PROJECTION, null, null, null);
		 contactNames = new HashMap<String, String>();
		// A null cursor skips the loop, leaving contacts empty and no numbers to join below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 得到手机号码
				// 当手机号码为空或者为空字段 跳过当前循环
				String phoneNumber = cursor.getString(1);
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = cursor.getString(0);
				// 得到联系人ID
				Long contactId = cursor.getLong(3);
				// 得到联系人头像ID
				Long photoId = cursor.getLong(2);
				// 得到联系人头像Bitamp
				Bitmap contactPhoto;
				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoId > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactId);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					contactPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_header);
				}
				// 此处只获得手机联系人
				JoinBengxinBean joinBengxinBean = new JoinBengxinBean();
				user_data phoneContact = joinBengxinBean.new user_data();
				phoneContact.c_mobile = phoneNumber;
				phoneContact.c_name = contactName;
				contacts.add(phoneContact);
				contactNames.put(phoneNumber, contactName);
			}
			cursor.close();
		}
		// Joins the numbers with commas and no trailing comma: 111, 222 and 333 give
		// "111,222,333". The text is appended to whatever contactMobiles already holds.
		for (int i = 0; i < contacts.size(); i++) {
			Logger.log("通讯录好友======================", contacts.get(i).c_name + ":"
					+ contacts.get(i).c_mobile);
			if (i == (contacts.size() - 1)) {
				contactMobiles = contactMobiles + contacts.get(i).c_mobile;
			} else {
				contactMobiles = contactMobiles + contacts.get(i).c_mobile + ",";
			}
		}
	}

	/**
	 * Asks the server to invite des_mobile on behalf of src_uid and src_mobile, with an empty
	 * message. Result "1" shows the send_email_ok toast; any other result shows send_email_defeat.
	 */
	private void sendInvite(String src_uid, String des_mobile,String src_mobile) {
		String inviteInfo = "{c:\"ctl000003\",m:\"aFI\",data:{c_src_uid:"
				+ JSONObject.quote(src_uid) + ",c_des_mobile:" + JSONObject.quote(des_mobile)
				+ ",c_message:\"\",c_src_mobile:" + JSONObject.quote(src_mobile)
				+ "}}";
		try {
			inviteObject = new JSONObject(inviteInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("发短信 = inviteObject = "+inviteObject.toString());
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, inviteObject, new BaseRequest(context,
				BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject jsonObj) {
				System.out.println("发短信 = result = "+jsonObj.toString());
				if (jsonObj.optString("result").equals("1")) {
					Toast.makeText(context, R.string.send_email_ok, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.send_email_defeat, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
			}
		});
	}

	/**
	 * Handles the back button, both tabs, the search bar and the popup's cancel text. The cancel
	 * case depends on the popup built in the search-bar case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			appManager.finishActivity(this);
			break;
		case R.id.tv_contact_join_bengxin:
			switchTab(true);
			break;
		case R.id.tv_contact_invite_bengxin:
			switchTab(false);
			break;
		case R.id.re_contact_search:
			// Each tap inflates a fresh popup and rebinds searchListView, emptyLayout and
			// searchEdit, which SearchAdapter and SearchEditorListener use later.
			View popupWindowView = View.inflate(context,
					R.layout.popup_window_search, null);

			searchListView = (ListView) popupWindowView.findViewById(R.id.lv_search_result);
			emptyLayout = (LinearLayout) popupWindowView
					.findViewById(R.id.null_data_layout_seek_friend);
			searchEdit = (EditText) popupWindowView.findViewById(R.id.edit_search);
			searchEdit.setFocusable(true);
			// The listener keeps the contacts list object itself, so it searches whatever that
			// list holds when the search key is pressed.
			searchEdit.setOnEditorActionListener(new SearchEditorListener(contacts));
			TextView textView = (TextView) popupWindowView
					.findViewById(R.id.tv_search_cancel);
			textView.setOnClickListener(this);

			searchPopup = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			searchPopup.setFocusable(true);
			searchPopup.setOutsideTouchable(true);
			searchPopup.setTouchable(true);
			// A background drawable is set on the focusable, outside-touchable popup; PopupWindow
			// needs one on older platform releases for outside touches to dismiss it.
			searchPopup.setBackgroundDrawable(new ColorDrawable());
			// Shown full screen and shifted down by statusBarHeight, so it starts below the status
			// bar.
			searchPopup.showAtLocation(searchLayout, Gravity.CLIP_VERTICAL, 0,
					statusBarHeight());
			// 打开软键盘
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(INPUT_METHOD_SERVICE);
			// SHOW_FORCED opens the keyboard at once for the search field.
			imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.tv_search_cancel:
			// The cancel view exists only inside the popup inflated by the re_contact_search case,
			// so searchPopup is always set by the time this runs.
			searchPopup.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every pending request sent under this TAG, so replies do not arrive after the
		// screen has closed.
		super.onDestroy();
		if(BaseApplication.getInstance() != null){
			BaseApplication.getInstance().cancelPendingRequests(TAG);
		}
	}

	/**
	 * Reads the phone book off the UI thread. onPreExecute shows the loading dialog,
	 * doInBackground calls readPhoneContacts through loadContacts, and onPostExecute starts
	 * uploadContacts back on the UI thread. The upload therefore always sees the finished contacts
	 * and contactMobiles.
	 */
	class LoadContactsTask extends AsyncTask<Void, Integer, Integer> {
		private Context context;

		LoadContactsTask(Context context) {
			this.context = context;
		}

		

		@Override
		protected void onPreExecute() {
			loadingDialog.show(getString(R.string.loading0));
		}

		/**
		 * The Integer result is always null, and onContactsLoaded ignores its argument.
		 */
		protected Integer loadContacts(Void... params) {
			readPhoneContacts();
			return null;
		}

		protected void onProgressValues(Integer... values) {
		}

		protected void onContactsLoaded(Integer integer) {
			uploadContacts();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return loadContacts(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgressValues(values);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			onContactsLoaded(integer);
		}
	}

	/**
	 * 根据数据的多少设置listview的高度
	 */
	public void fitListViewHeight(ListView listView) {
		// 获得ListView中的适配器 若没有则返回
		ListAdapter adapter = listView.getAdapter();
		// Sums the measured height of every row, plus one divider between each pair, and sets the
		// total as the ListView height. For example, three rows of 60 px with a 1 px divider give
		// 3*60 + 2*1 = 182. Each row is built through adapter.getView with no recycled view and
		// measured without constraints. A ListView without an adapter is left unchanged.
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// 获得适配器中数据的个数
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// 获得每一个列表项
			View listItem = adapter.getView(i, null, listView);
			// 主动通知系统测量尺寸,然后根据测量后的结果就可以得到列表项的宽和高
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		LayoutParams params = listView.getLayoutParams();
		// 设置listview的最终高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 邀请短信
	 */
	void showInviteDialog(final String c_mobile) {
		// Asks for confirmation before inviting. Yes calls sendInvite with the current uid, the
		// contact's number and the user's own number; No only closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.dialog_prompt))
				.setMessage(getString(R.string.invite_email_tip))
				.setPositiveButton(getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendInvite(uid, c_mobile,mobile);
							}
						})
				.setNegativeButton(getString(R.string.dialog_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}
	/**
	 * 获取状态栏高度
	 */
	private int statusBarHeight() {
		// Takes the top edge of the window's visible display frame, which is the height taken by
		// the status bar above it. The value offsets the search popup.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * 好友的适配器
	 * 
	 */
	class JoinAdapter extends BaseAdapter {
		/**
		 * Holds the list object it was given, which is joinUsers, so notifyDataSetChanged shows
		 * later changes made to that list.
		 */
		private List<user_data> users;
		private List<String> names;

		public JoinAdapter(List<user_data> joinData, List<String> names) {
			this.users = joinData;
			this.names = names;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			JoinHolder holder;
			View view;
			// Rows are recycled: a newly inflated view stores its JoinHolder in its tag, and a
			// reused view reads it back.
			if (convertView == null) {
				holder = new JoinHolder();
				view = View.inflate(context, R.layout.contact_join_item, null);
				holder.headView = (ImageView) view
						.findViewById(R.id.ci_contact_join_head);
				holder.statusIcon = (ImageView) view
						.findViewById(R.id.iv_contact_join_status);
				holder.usernameView = (TextView) view
						.findViewById(R.id.tv_contact_username);
				holder.nameView = (TextView) view
						.findViewById(R.id.tv_contact_join_name);
				holder.statusText = (TextView) view
						.findViewById(R.id.tv_contact_join_status);
				holder.statusLayout = (RelativeLayout) view
						.findViewById(R.id.rl_contact_join_status);
				holder.careButton = (Button) view.findViewById(R.id.rl_contact_add_care);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (JoinHolder) view.getTag();
			}

			// The head image is loaded through xUtils BitmapUtils only when c_head is set.
			if (!TextUtils.isEmpty(users.get(position).c_head)) {
				new BitmapUtils(context).display(holder.headView, users.get(position).c_head);
			}

			holder.usernameView.setText(users.get(position).c_name);
			// c_state picks the style: "0" shows add with an empty frame and black text, "1"
			// already_added with a filled frame, "3" already_issued, and "2" pending_treatment.
			// Any other value changes nothing here.
			if (users.get(position).c_state.equals("0")) {
				holder.statusLayout
						.setBackgroundResource(R.drawable.black_little_corner_empty);
				holder.statusText.setText(R.string.add);
				holder.statusText.setTextColor(Color.BLACK);
				holder.statusIcon
						.setImageResource(R.drawable.add_friend_little_icon);
			} else if (users.get(position).c_state.equals("1")) {
				holder.statusLayout
						.setBackgroundResource(R.drawable.black_little_corner_full);
				holder.statusText.setText(R.string.already_added);
				holder.statusText.setTextColor(Color.WHITE);
				holder.statusIcon
						.setImageResource(R.drawable.add_friend_right_little_icon);
			} else if (users.get(position).c_state.equals("3")) {
				holder.statusLayout
						.setBackgroundResource(R.drawable.black_little_corner_new);
				holder.statusText.setText(R.string.already_issued);
				holder.statusText.setTextColor(Color.WHITE);
				holder.statusIcon
						.setImageResource(R.drawable.add_friend_right_little_icon);
			} else if (users.get(position).c_state.equals("2")) {
				holder.statusLayout
						.setBackgroundResource(R.drawable.black_little_corner_new);
				holder.statusText.setText(R.string.pending_treatment);
				holder.statusText.setTextColor(Color.WHITE);
				holder.statusIcon
						.setImageResource(R.drawable.add_friend_right_little_icon);
			}
			// Shows the phone book name in brackets, looked up by number in contactNames.
			if (!StringUtil.isBlank(contactNames.get(users.get(position).c_mobile)))
				holder.nameView
						.setText("(" + contactNames.get(users.get(position).c_mobile) + ")");
			// New listeners are attached on every bind so they capture the current position and
			// holder.
			holder.statusLayout.setOnClickListener(new JoinClickListener(
					users, holder, position));
			holder.careButton.setOnClickListener(new CareClickListener(users, holder,
					position));

			return view;
		}

	}

	/**
	 * 
	 * @Description:关注朋友点击事件
	 */
	private class CareClickListener implements OnClickListener {
		private List<user_data> users;
		private int position;
		private JoinHolder holder;

		public CareClickListener(List<user_data> joinData, JoinHolder holder,
				int position) {
			users = joinData;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			System.out.println("添加好友04 你点到我了！！");
		}

	}
	/**
	 * 
	 * @Description:好友点击事件
	 */
	private class JoinClickListener implements OnClickListener {

		private List<user_data> users;
		private int position;
		private JoinHolder holder;

		public JoinClickListener(List<user_data> users, JoinHolder holder,
				int position) {
			this.users = users;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Only state "0" rows send a follow; rows in any other state ignore the tap.
			if (users.get(position).c_state.equals("0")) {
				sendFollow(users.get(position).c_uid, users, position, holder);
				System.out.println("添加好友001 = c_uid"+users.get(position).c_uid);
				System.out.println("添加好友001 = joinData"+users);
				System.out.println("添加好友001 = position"+position);
				System.out.println("添加好友001 = holder"+holder);
			} 
		}

	}

	/**
	 * @Description:好友的Viewholder
	 * 
	 */
	private static class JoinHolder {
		/**
		 * Child views of one join row, looked up once when the row is inflated.
		 */
		ImageView headView;
		TextView usernameView;
		TextView nameView;
		ImageView statusIcon;
		TextView statusText;
		RelativeLayout statusLayout;
		Button careButton;
	}

	/**
	 * Reads the activity's contacts field on every call, so it reflects the trimming done in
	 * handleUploadResult.
	 */
	class InviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			InviteHolder holder;
			View view;
			if (convertView == null) {
				holder = new InviteHolder();
				view = View.inflate(context, R.layout.contact_invite_item, null);
				holder.headView = (ImageView) view
						.findViewById(R.id.ci_contact_head);
				holder.statusIcon = (ImageView) view
						.findViewById(R.id.iv_contact_status);
				holder.friendNameView = (TextView) view
						.findViewById(R.id.tv_contact_friend_name);
				holder.contactNameView = (TextView) view
						.findViewById(R.id.tv_contact_name);
				holder.statusText = (TextView) view
						.findViewById(R.id.tv_contact_status);
				holder.statusLayout = (RelativeLayout) view
						.findViewById(R.id.rl_contact_status);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (InviteHolder) view.getTag();
			}
			// Every invite row uses the default head image and the from_contact label, because
			// readPhoneContacts sets only a name and a number.
			holder.headView.setImageResource(R.drawable.default_header);
			holder.friendNameView.setText(contacts.get(position).c_name);
			holder.contactNameView.setText(R.string.from_contact);
			// Only the status area opens the invite dialog.
			holder.statusLayout.setOnClickListener(new InviteClickListener(
					holder, position, contacts));
			return view;
		}

	}
	
	private class InviteClickListener implements OnClickListener {
		
		private InviteHolder holder;
		private int position;
		private List<user_data> users;

		public InviteClickListener(InviteHolder holder, int position,
				List<user_data> inviteData) {
			this.holder = holder;
			this.position = position;
			this.users = inviteData;
		}

		@Override
		public void onClick(View v) {
			// This listener is attached only to rl_contact_status, so the switch always reaches
			// that case.
			switch (v.getId()) {
			case R.id.rl_contact_status:
				showInviteDialog(users.get(position).c_mobile);
				break;

			default:
				break;
			}
		}

	}
	private static class InviteHolder {
		ImageView headView;
		TextView friendNameView;
		TextView contactNameView;
		ImageView statusIcon;
		TextView statusText;
		RelativeLayout statusLayout;
	}

	/**
	 * Shows one search result set. The constructor gives the list's parent a white background and
	 * swaps between the result list and emptyLayout depending on whether anything matched. It uses
	 * the searchListView and emptyLayout of the most recently built popup.
	 */
	class SearchAdapter extends BaseAdapter {
		private List<user_data> users;

		public SearchAdapter(List<user_data> searchData) {
			this.users = searchData;

			((View) searchListView.getParent()).setBackgroundColor(Color.WHITE);
			if (searchData.size() <= 0) {
				searchListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				if (searchListView.getVisibility() == View.GONE) {
					searchListView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHolder holder;
			View view;
			if (convertView == null) {
				holder = new SearchHolder();
				// Search rows reuse the join row layout, so both kinds of result look the same.
				view = View.inflate(context, R.layout.contact_join_item, null);
				holder.headView = (ImageView) view
						.findViewById(R.id.ci_contact_join_head);
				holder.statusIcon = (ImageView) view
						.findViewById(R.id.iv_contact_join_status);
				holder.usernameView = (TextView) view
						.findViewById(R.id.tv_contact_username);
				holder.nameView = (TextView) view
						.findViewById(R.id.tv_contact_join_name);
				holder.statusText = (TextView) view
						.findViewById(R.id.tv_contact_join_status);
				holder.statusLayout = (RelativeLayout) view
						.findViewById(R.id.rl_contact_join_status);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SearchHolder) view.getTag();
			}

			holder.usernameView.setText(users.get(position).c_name);
			if (!TextUtils.isEmpty(users.get(position).c_head)) {
				new BitmapUtils(context).display(holder.headView, users.get(position).c_head);
			} 

			// A non-empty c_uid marks a server user: the row shows the phone-book name in brackets
			// when one exists, and its follow state as in JoinAdapter. Rows without a c_uid are
			// phone-book contacts, labelled from_contact and offered an invite.
			if (!TextUtils.isEmpty(users.get(position).c_uid)) {
				if(StringUtil.isBlank(contactNames.get(users.get(position).c_mobile))){
					
				}else {
					holder.nameView
					.setText("(" + contactNames.get(users.get(position).c_mobile) + ")");
				}
			} else {
				holder.nameView
						.setText(R.string.from_contact);
			}

			if (!TextUtils.isEmpty(users.get(position).c_uid)) {
				if (users.get(position).c_state.equals("0")) {
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_empty);
					holder.statusText.setText(R.string.add);
					holder.statusText.setTextColor(Color.BLACK);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_little_icon);
				} else if (users.get(position).c_state.equals("1")) {
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_full);
					holder.statusText.setText(R.string.already_added);
					holder.statusText.setTextColor(Color.WHITE);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_right_little_icon);
				} else if (users.get(position).c_state.equals("3")) {
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_new);
					holder.statusText.setText(R.string.already_issued);
					holder.statusText.setTextColor(Color.WHITE);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_right_little_icon);
				} else if (users.get(position).c_state.equals("2")) {
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_new);
					holder.statusText.setText(R.string.pending_treatment);
					holder.statusText.setTextColor(Color.WHITE);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_right_little_icon);
				}
				System.out.println("搜索好友 = "+users.get(position).c_state+"   name = "+users.get(position).c_name);
			} else {
				holder.statusIcon
						.setImageResource(R.drawable.add_friend_send_msg);
				holder.statusText.setText(R.string.invite);
				holder.statusText.setTextColor(Color.BLACK);
			}
			// The click listener receives this search result list, so follow and invite act on the
			// entry shown in this row.
			holder.statusLayout.setOnClickListener(new SearchClickListener(
					users, position, holder));

			return view;
		}

	}

	/**
	 * @Description:搜索框键盘的监听事件
	 */
	private class SearchEditorListener implements OnEditorActionListener {
		/**
		 * The contacts list passed in when the popup was created.
		 */
		private List<user_data> users;

		public SearchEditorListener(List<user_data> contactData) {
			users = contactData;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard search action is handled. Other actions return false so their
			// default handling continues.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// The trimmed query is matched with a case-sensitive substring test, first against
				// contacts and then against joinUsers; for example, "An" matches "Anna" but not
				// "joanna". An empty query keeps the previous results and still consumes the
				// action.
				String search = searchEdit.getText().toString().trim();
				List<user_data> searchData = new ArrayList<user_data>();
				if (!TextUtils.isEmpty(search)) {
					System.out.println("搜索好友 = "+search);
					// Entries are added by reference, so a state change made from search also
					// changes the same entry in joinUsers.
					for (user_data join : users) {
						if (join.c_name.contains(search)) {
							searchData.add(join);
						}
					}
					for (user_data join : joinUsers) {
						if (join.c_name.contains(search)) {
							searchData.add(join);
						}
					}
					// A new adapter per search lets its constructor toggle the empty view for this
					// result set.
					searchAdapter = new SearchAdapter(searchData);
					searchListView.setAdapter(searchAdapter);
				}
				return true;
			}

			return false;
		}

	}

	private static class SearchHolder {
		ImageView headView;
		TextView usernameView;
		TextView nameView;
		ImageView statusIcon;
		TextView statusText;
		RelativeLayout statusLayout;
	}

	/**
	 * 
	 * @Description:搜索点击事件
	 */
	private class SearchClickListener implements OnClickListener {

		private int position;
		private List<user_data> users;
		private SearchHolder holder;

		public SearchClickListener(List<user_data> searchData, int position,
				SearchHolder holder) {
			this.position = position;
			users = searchData;
			this.holder = holder;

		}

		@Override
		public void onClick(View v) {
			// A server user in state "0" gets a follow request, and other states do nothing. A row
			// without a c_uid opens the invite dialog for its number.
			if (!TextUtils.isEmpty(users.get(position).c_uid)) {
					if (users.get(position).c_state.equals("0")) {
					sendFollowFromSearch(users.get(position).c_uid, users,
							position, holder);
				} 
			} else {
				showInviteDialog(users.get(position).c_mobile);
			}
		}

	}

	// 搜索发送关注消息
	private void sendFollowFromSearch(String c_uid,
			final List<user_data> joinData, final int position,
			final SearchHolder holder) {
		// Sends the same request as sendFollow but restyles a SearchHolder, and it also shows a
		// toast on network error. joinData is the search result list, whose entries are the same
		// objects as in joinUsers, so state "3" also shows in the join list once it is redrawn.
		String obj = "{c:\"ctl000003\",m:\"aF\",data:{c_src_uid:" + JSONObject.quote(uid)
				+ ",c_des_uid:" + JSONObject.quote(c_uid) + ",c_message:"
				+ JSONObject.quote(getString(R.string.new_friend_tip)) + "}}";
		try {
			followObject = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, followObject, new BaseRequest(context,
				BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject jsonObj) {
				Logger.log("关注好友---------------", jsonObj.toString());
				if (jsonObj.optString("result").equals("1")) {// 如果请求服务器成功，则进行请求结果处理
					joinData.get(position).c_state = "3";
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_new);
					holder.statusText.setText(R.string.already_issued);
					holder.statusText.setTextColor(Color.WHITE);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_right_little_icon);
					BaseApplication.friendDataChanged = true;
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				Logger.log("关注好友---------------", "失败");
			}
		});
	}
	// 取消关注
	private void cancelFollowFromSearch(String c_uid,
			final List<user_data> joinData, final int position,
			final SearchHolder holder) {
		// Mirrors cancelFollow for search rows: on result "1" the entry returns to state "0" and
		// the row goes back to the add styling.
		String obj = "{c:\"ctl000003\",m:\"dFBU\",data:{c_src_uid:" + JSONObject.quote(uid)
				+ ",c_des_uid:" + JSONObject.quote(c_uid) + "}}";
		try {
			cancelObject = new JSONObject(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, cancelObject, new BaseRequest(context,
				BaseRequest.successListener, BaseRequest.errorListener) {

			@Override
			public void onSuccessResponse(JSONObject jsonObj) {
				Logger.log("取消关注---------------", jsonObj.toString());
				if (jsonObj.optString("result").equals("1")) {// 如果请求服务器成功，则进行请求结果处理
					joinData.get(position).c_state = "0";
					holder.statusLayout
							.setBackgroundResource(R.drawable.black_little_corner_empty);
					holder.statusText.setText(R.string.add);
					holder.statusText.setTextColor(Color.BLACK);
					holder.statusIcon
							.setImageResource(R.drawable.add_friend_little_icon);
					BaseApplication.friendDataChanged = true;
				}
			}

			@Override
			public void onErrorResponse(NetworkError error) {
				WatchUtils.showToast(context, R.string.net_worse_try_again);
				Logger.log("取消关注---------------", "失败");
			}
		});
	}
	/**
	 * 
	 * @param flag
	 *            true已添加的好友
	 *            false加新的好友
	 */
	void switchTab(boolean flag){
		// true highlights the join tab and shows its list; false highlights the invite tab and
		// shows that list. Only colors and visibility change; the data stays as it is.
		if (flag) {
			joinTab.setTextColor(getResources().getColor(
					R.color.contact_friend_text_text_on));
			joinTab.setBackgroundColor(getResources().getColor(
					R.color.contact_friend_text_bg_on));
			inviteTab.setTextColor(getResources().getColor(
					R.color.contact_friend_text_text_off));
			inviteTab.setBackgroundColor(getResources().getColor(
					R.color.contact_friend_text_bg_off));
			joinListView.setVisibility(View.VISIBLE);
			inviteListView.setVisibility(View.GONE);
		} else {
			joinTab.setTextColor(getResources().getColor(
					R.color.contact_friend_text_text_off));
			joinTab.setBackgroundColor(getResources().getColor(
					R.color.contact_friend_text_bg_off));
			inviteTab.setTextColor(getResources().getColor(
					R.color.contact_friend_text_text_on));
			inviteTab.setBackgroundColor(getResources().getColor(
					R.color.contact_friend_text_bg_on));
			joinListView.setVisibility(View.GONE);
			inviteListView.setVisibility(View.VISIBLE);
		}
	}

}
