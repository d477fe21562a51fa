/*
 * Runs the personal-center screen: the profile header, the daily step and sleep targets, the
 * bracelet connection row with its battery icon, and links to the settings screens. On resume it
 * binds to BleService, shows the targets cached in AppPreferences, and asks the server for the
 * user's info; the reply rewrites the stored targets and the head image. Tapping the connect row
 * either asks to turn Bluetooth on or, through messageHandler, forgets the stored bracelet and
 * opens BleConnectActivity. A device picked there comes back as a broadcast and is connected
 * through bleService, and a services-discovered broadcast then posts MSG_BIND_SUCCESS, which
 * stores the MAC. A new head photo goes from camera or gallery to a crop, is saved as a PNG and is
 * uploaded as Base64.
 */
package com.melrenia.yxdwatch.mine;

import com.android.volley.NetworkError;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;
import app.store.AppPreferences;
import app.store.UserSettings;
import app.util.DateUtils;
import app.util.EcgUtil;
import util.FileUtil;
import app.util.FontUtil;
import util.ImageCompressor;
import util.ImageLoader;
import app.util.LocationPermission;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StepLimits;
import app.util.WatchUtils;

import com.android.mycamera.CameraActivity;
import com.lidroid.xutils.BitmapUtils;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.base.BaseFragment;
import com.melrenia.yxdwatch.ble.BleConnectActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;
import com.melrenia.yxdwatch.setting.AboutActivity;
import com.melrenia.yxdwatch.setting.CommonProblemActivity;
import com.melrenia.yxdwatch.setting.FeedBackActivity;
import com.melrenia.yxdwatch.setting.ProfileActivity;
import com.melrenia.yxdwatch.setting.SleepTargetActivity;
import com.melrenia.yxdwatch.setting.TargetStepActivity;

import database.UserDatabase;

import dialog.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 个人中心
 */
public class MinesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to the hosting activity in createView. Preferences, receivers, dialogs and toasts all
     * use it, so createView must run before any of them.
     */
    private Context appContext;
    protected static final String TAG = "MinesFragment";
    /**
     * Request code for the gallery pick. onActivityResult uses literal codes for the rest: 2 for
     * the camera, 4 for the Bluetooth enable request and 5 for the crop.
     */
    public static final int REQUEST_PICK_PHOTO = 1;
    private TextView headTitleText;
    private ImageView headImage, connectBleIcon;
    private TextView usernameText;
    private TextView userIdText;//用户id
    private TextView connectBleText;
    RelativeLayout connectBleLayout;
    private RelativeLayout braceletManageLayout;//手环管理
    private RelativeLayout editProfileLayout;//修改个人信息
    private RelativeLayout targetStepsLayout;//日均步数目标
    private RelativeLayout targetSleepLayout;//目标睡眠
    private LoadingDialog loadingDialog;
    private Dialog photoDialog;
    private TextView targetStepText;//目标步数
    private TextView targetSleepHourText;//目标睡眠
    private TextView targetSleepMinText;//目标睡眠
    /**
     * Where the crop writes its output. It is a fixed file URI set in createView, and the crop
     * result (code 5) reads the bitmap back from it.
     */
    private Uri tempPhotoUri;
    private File tempFile;
    /**
     * Holds the bound bracelet's MAC and name. MSG_SCAN_DEVICE clears it, MSG_BIND_SUCCESS writes
     * the MAC, and the connected state shows that MAC as the bracelet label.
     */
    UserSettings braceletStore;//手环MAC
    private UserDatabase braceletDb;

    private ImageView batteryIcon;   //电量
    private TextView braceletNameText; //手环名称

    /**
     * These codes are sent to messageHandler and dispatched on msg.what.
     */
    public static final int MSG_SCAN_DEVICE = 0x10000000 + 0x0001;
    public static final int MSG_BIND_SUCCESS = 0x10000000 + 0x0003;
    public static final int MSG_CONNECT_STATE = 0x10000000 + 0x0004;

    private Bitmap headBitmap;
    private File headFile;
    /**
     * Request body for the most recent head upload, built in uploadHead.
     */
    private JSONObject uploadJson;
    private String userName;
    private String userUid;
    private String remoteHeadUrl;
    private AppPreferences userPrefs;
    private String defaultValue="";
    /**
     * Address of the device chosen on the scan screen. bleActionReceiver sets it before
     * connecting, and MSG_BIND_SUCCESS saves it to the database and to braceletStore.
     */
    private String braceletMac;

    private GattStateReceiver gattStateReceiver;
    private BleService bleService;

    /**
     * Runs on the main looper, so the view changes made by posted messages happen on the UI thread
     * whichever thread posted them.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_DEVICE:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // The stored bracelet is forgotten and the link dropped only while the service
                    // is bound. The scan screen opens either way, so the user can pick a fresh
                    // device.
                    if (bleService != null) {
                        braceletStore.setBraceletMac("");
                        braceletStore.setBraceletName("");
                        // Any value other than 2 gives the not-connected look, so passing 0 hides
                        // the battery icon and the bracelet label.
                        updateConnectionState(0);
                        bleService.disconnect();
                    }

                    Intent intent = new Intent(getActivity(),BleConnectActivity.class);
                    startActivity(intent);

                    break;

                // Posted by GattStateReceiver 10 ms after services are discovered. It closes the
                // connecting dialog that bleActionReceiver opened.
                case MSG_BIND_SUCCESS:
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }

                    ContentValues values = new ContentValues();
                    values.put("bracelet_mac", braceletMac);
                    // Writes the MAC into the user's row in UserDatabase, keyed by the uid read in
                    // createView.
                    braceletDb.update(userUid, values);
                    if (photoDialog != null && photoDialog.isShowing()) {
                        photoDialog.cancel();
                    }
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // 先保存 MAC，连接状态里显示的就是它
                    if(braceletMac != null && !braceletMac.equals("")) {
                        braceletStore.setBraceletMac(braceletMac);
                    }
                    // 2 is the value of BluetoothProfile.STATE_CONNECTED. It switches the row to
                    // the connected look and refreshes the battery icon.
                    updateConnectionState(2);
                    LogUtil.info(TAG,"绑定成功");

                    break;
            }
        }
    };
    /**
     * Consumes a back-key press on key-down by returning true. Every other key and action returns
     * false, so it passes on to normal handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int KeyCode, KeyEvent event) {
            if ((KeyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                System.out.println("测试01111111222222");
                return true;
            }
            return false;
        }
    };

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.fragment_mines, null);
        appContext = getActivity();
        userPrefs = new AppPreferences(appContext);
        braceletStore = new UserSettings(appContext);
        // The uid is read once here. saveHeadBitmap reads it again before it builds the file name.
        userUid = PrefsUtil.get(appContext, "uid", "");
        tempPhotoUri = Uri.parse("file:///sdcard/temp.jpg");
        headImage = (ImageView) rootView.findViewById(R.id.ci_mines_head);
        usernameText = (TextView) rootView.findViewById(R.id.tv_add_friend_title_name);
        userIdText = (TextView) rootView.findViewById(R.id.tv_user_id);
        braceletManageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mines_bracelet_manage);
        editProfileLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mines_editor_profile);

        braceletDb = new UserDatabase(appContext);
        loadingDialog = new LoadingDialog(appContext);
        gattStateReceiver = new GattStateReceiver();

        // GATT state broadcasts arrive through LocalBroadcastManager. registerBleReceiver below
        // instead registers bleActionReceiver directly on the context.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(gattStateReceiver, createGattFilter());

        targetStepsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mines_target_steps);
        targetSleepLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mines_target_sleep);

        targetStepText = (TextView) rootView.findViewById(R.id.tv_mines_target_step);
        targetSleepHourText = (TextView) rootView.findViewById(R.id.tv_mines_target_sleep_hour);
        targetSleepMinText = (TextView) rootView.findViewById(R.id.tv_mines_target_sleep_min);
        targetStepText.setTypeface(FontUtil.loadTypeface(appContext));
        targetSleepHourText.setTypeface(FontUtil.loadTypeface(appContext));
        targetSleepMinText.setTypeface(FontUtil.loadTypeface(appContext));


        rootView.findViewById(R.id.rl_mines_photo).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mines_find_device).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mines_common_problem).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mines_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mines_about).setOnClickListener(this);


        registerBleReceiver();
        headTitleText = (TextView) rootView.findViewById(R.id.public_main_head_title);
        headTitleText.setText(getString(R.string.title_mine));


        connectBleIcon = (ImageView) rootView.findViewById(R.id.img_mines_connect_ble);
        connectBleText = (TextView) rootView.findViewById(R.id.tv_mines_connect_ble);
        connectBleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mines_connect_ble);
        connectBleLayout.setOnClickListener(this);

        batteryIcon = (ImageView) rootView.findViewById(R.id.iv_bracelet_power);
        braceletNameText = (TextView) rootView.findViewById(R.id.tv_bracelet_name);
        userIdText = (TextView) rootView.findViewById(R.id.tv_user_id);



        return rootView;
    }

    @Override
    public void initData() {
        // Sets the first connection display from BleService's static state, even before the
        // service is bound. It then attaches the click listeners that createView did not attach.
        updateConnectionState(BleService.getConnectionState());
        headImage.setOnClickListener(this);
        braceletManageLayout.setOnClickListener(this);
        editProfileLayout.setOnClickListener(this);
        targetStepsLayout.setOnClickListener(this);
        targetSleepLayout.setOnClickListener(this);
    }

    /**
     * Only status 2 (STATE_CONNECTED) shows the success icon, the battery icon and the bracelet
     * label. Every other value, including connecting, shows the add icon and hides both. The label
     * shows the stored MAC, not the stored name.
     */
    private void updateConnectionState(int status) {
        if (status == 2) {
            connectBleIcon.setBackgroundResource(R.drawable.icon_mines_success);

            connectBleText.setText(getString(R.string.already_connect_bracelet));

            batteryIcon.setVisibility(View.VISIBLE);
            braceletNameText.setVisibility(View.VISIBLE);
            braceletNameText.setText(braceletStore.getBraceletMac());

            updateBatteryIcon();
        } else {
            connectBleIcon.setBackgroundResource(R.drawable.icon_mines_add);

            connectBleText.setText(getString(R.string.connect_bracelet));
            batteryIcon.setVisibility(View.GONE);
            braceletNameText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ci_mines_head:
                showPhotoDialog();
                break;

            case R.id.rl_mines_connect_ble://连接手环
                //开启蓝牙
                if(bleService != null && bleService.bluetoothAdapter != null && BleService.getConnectionState() != BluetoothProfile.STATE_CONNECTED ) {
                    if (bleService != null && bleService.bluetoothAdapter != null) {
                        if (bleService.bluetoothAdapter.isEnabled()) {
                            System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 打开了");
                            System.out.println("Ble 测试 我的 测试蓝牙 = 发送扫描设备");
                            // A zero delay still queues the message, so the scan step runs after
                            // this click handler returns.
                            messageHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICE, 0);//延迟0秒扫描设备
                        } else {
                            System.out.println("Ble 测试 我的 测试蓝牙 = 蓝牙状态 请求打开蓝牙");
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // The user's answer comes back in onActivityResult under request code
                            // 4.
                            startActivityForResult(enableBtIntent, 4);
                        }
                    }
                }
                break;

            //更改日均步数
            case R.id.rl_mines_target_steps:
                intent = new Intent(context, TargetStepActivity.class);
                // targetSteps is the value that applyMyInfo last normalized from the server reply.
                intent.putExtra("target_steps", targetSteps);
                startActivity(intent);
                break;

            //目标睡眠
            case R.id.rl_mines_target_sleep:
                // The picker falls back to 7 hours 0 minutes when no sleep target is stored.
                // Otherwise DateUtils splits the stored value into hour and minute strings.
                String hour="7";
                String min="0";

                if(userPrefs.getSleepTarget() != null && !userPrefs.getSleepTarget().equals("")) {
                    hour=DateUtils.getHour(userPrefs.getSleepTarget());
                    min=DateUtils.getMinute(userPrefs.getSleepTarget());
                }
                intent = new Intent(context, SleepTargetActivity.class);
                intent.putExtra("target_sleep_hour", hour);
                intent.putExtra("target_sleep_min", min);
                startActivity(intent);
                break;

            case R.id.rl_mines_bracelet_manage://手环管理
                startActivity(new Intent(appContext, BraceletManagersActivity.class));
                break;

            case R.id.rl_mines_editor_profile://编辑个人信息
                startActivity(new Intent(context, ProfileActivity.class));
                break;

            case R.id.rl_mines_photo://拍照
                // A missing storage permission only opens the settings prompt and does not stop
                // the flow. The camera permission and a live connection are what decide whether
                // the camera opens.
                if (LocationPermission.hasStoragePermission(getActivity())) {
                    System.out.println("SD卡权限 已获取");
                } else {
                    System.out.println("SD卡权限 未获取");
                    showPermissionDialog(getString(R.string.setting_dialog_storage));
                }

                if (LocationPermission.hasCameraPermission(getActivity())) {
                    System.out.println("拍照权限 已获取");

                    if ((bleService != null) && (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED)) {
                        // The camera command goes to the bracelet before CameraActivity starts. A
                        // later close broadcast sends the matching close command (see
                        // bleActionReceiver).
                        bleService.writeData(CommandBuilder.buildCameraCommand());
                        intent = new Intent(context, CameraActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(appContext,
                                getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    System.out.println("拍照权限 未获取");
                    showPermissionDialog(getString(R.string.setting_dialog_call_camera));
                }
                break;

            case R.id.rl_mines_find_device://查找设备

                if ((bleService != null) && (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED)) {
                    // Throttles find-device commands so that quick repeated taps within 500 ms
                    // send only one.
                    if (isClickAllowed()) {
                        bleService.writeData(CommandBuilder.findDeviceCommand());
                    }
                } else {
                    Toast.makeText(appContext, getString(R.string.no_connection_notification),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rl_mines_common_problem://常见问题
                startActivity(new Intent(context, CommonProblemActivity.class));
                break;

            case R.id.rl_mines_feedback://用户反馈
                startActivity(new Intent(context, FeedBackActivity.class));
                break;

            case R.id.rl_mines_about://关于我们
                startActivity(new Intent(context, AboutActivity.class));
                break;

            case R.id.photograph:
                // 照相获取图片
                photoDialog.dismiss();
                // The dialog is dismissed first, so a permission prompt or the camera appears over
                // the plain screen.
                if (LocationPermission.hasStoragePermission(getActivity())) {
                    System.out.println("SD卡权限 已获取");
                } else {
                    System.out.println("SD卡权限 未获取");
                    showPermissionDialog(getString(R.string.setting_dialog_storage));//需要SD卡权限
                }

                if (LocationPermission.hasCameraPermission(getActivity())) {
                    System.out.println("拍照权限 已获取");
                    takePhoto();
                } else {
                    System.out.println("拍照权限 未获取");
                    showPermissionDialog(getString(R.string.setting_dialog_call_camera));
                }
                break;
            case R.id.albums:
                // 选择图片库
                photoDialog.dismiss();
                // Picking from the gallery needs only storage permission; the camera permission is
                // not checked here.
                if (LocationPermission.hasStoragePermission(getActivity())) {
                    System.out.println("SD卡权限 已获取");
                    pickPhoto();
                } else {
                    System.out.println("SD卡权限 未获取");
                    showPermissionDialog(getString(R.string.setting_dialog_storage));//需要SD卡权限
                }
                break;
            case R.id.cancel:
                photoDialog.dismiss();
                break;
        }
    }

    private void showPhotoDialog() {
        // Builds a new dialog on every call and keeps it in photoDialog, so the button handlers
        // and MSG_BIND_SUCCESS can close it.
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        photoDialog = new Dialog(appContext, R.style.transparentFrameWindowStyle);
        photoDialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = photoDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Moves the window down by the display height, which places the sheet at the bottom edge
        // of the screen.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Button ib_camera, ib_picture, cancel;
        ib_camera = (Button) inflate.findViewById(R.id.photograph);
        ib_picture = (Button) inflate.findViewById(R.id.albums);
        cancel = (Button) inflate.findViewById(R.id.cancel);

        ib_camera.setOnClickListener(this);
        ib_picture.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // 设置显示位置
        photoDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        photoDialog.setCanceledOnTouchOutside(true);
        photoDialog.show();

    }

    // 拍照获取图片
    void takePhoto() {
        // The camera writes to head.png in StepLimits.photoDirectory. The result handler for code
        // 2 rebuilds the same path, so the two must stay the same.
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(StepLimits.photoDirectory,"/head" + ".png")));
        startActivityForResult(getImageByCamera, 2);
    }

    // 选择图片库图片
    void pickPhoto() {
        // The picked image's URI comes back as data.getData() under REQUEST_PICK_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    // 拍照完成之后获得照片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results both go to the crop. Only a successful crop (code 5) loads,
        // saves, shows and uploads the new head. Code 4 ignores resultCode and checks the
        // adapter's current state instead.
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                System.out.println("回调 裁剪图片");
                if (resultCode == getActivity().RESULT_OK) {
                    // 拍照或图库选取图片成功之后，都执行图片裁剪操作

                    // 图片裁剪操作
                    try {
                        doCropImg(data.getData());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                System.out.println("回调 拍摄照片");
                if (resultCode == getActivity().RESULT_OK) {
                    // 拍照或图库选取图片成功之后，都执行图片裁剪操作
                    headFile = new File(StepLimits.photoDirectory+"/head" + ".png");
                    // 图片裁剪操作
                    try {
                        doCropImg(Uri.fromFile(headFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                break;

            case 4:
                // Whether Bluetooth is now on is read from the adapter, so the scan step starts
                // only if the user really enabled it.
                if(bleService != null && bleService.bluetoothAdapter != null) {
                    if (bleService.bluetoothAdapter.isEnabled()) {
                        messageHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICE, 0);
                        System.out.println("Ble 测试 请求打开蓝牙 回调 = 蓝牙状态 打开了");
                    } else {
                        System.out.println("Ble 测试 请求打开蓝牙 回调 = 蓝牙状态 没打开");
                    }
                }
                break;

            case 5:
                // 显示已经裁剪完的图片（取消裁剪时不换头像）
                if (resultCode == getActivity().RESULT_OK && tempPhotoUri != null) {
                    headBitmap = ImageLoader.loadBitmap(appContext, tempPhotoUri);
                    // saveHeadBitmap writes head<uid>.png, which is the exact path uploadHead
                    // reads next. The save must finish before the upload.
                    saveHeadBitmap(headBitmap);
                    headImage.setImageBitmap(headBitmap);
                    // 上传头像
                    uploadHead(StepLimits.photoDirectory + "/head" + userUid + ".png");
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the saved head file, compresses it, Base64-encodes the bytes, puts them into a
     * hand-built JSON request and posts it. If the result is "1", the head_url returned by the
     * server is stored under "headUrl".
     */
    private void uploadHead(String path) {
        byte[] bytes = null;
        try {
            // If the read fails, the exception is only printed and bytes stays null when it is
            // passed to ImageCompressor.
            bytes = FileUtil.readBytes(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] compress = ImageCompressor.compress(bytes);
        String file_bytes = new String(Base64.encode(compress, Base64.DEFAULT));
        // The keys are unquoted, which the lenient org.json parser accepts. If parsing fails,
        // uploadJson keeps whatever value it held before.
        String jsonString = "{c:\"ctl000001\",m:\"uH\",data:{c_uid:\"" + userUid + "\"," +
                "file_ext:\"png\",file_bytes:\"" + file_bytes + "\"}}";
        try {
            uploadJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is tagged with TAG, so onStop can cancel it through
        // cancelPendingRequests(TAG).
        RequestSender.sendBody(appContext, WatchUtils.baseUrl, TAG, uploadJson, new BaseRequest
                (appContext, BaseRequest.successListener, BaseRequest.errorListener) {
            private String headUrl;

            @Override
            public void onSuccessResponse(JSONObject response) {
                String result = response.optString("result");
                if ("1".equals(result)) {
                    Toast.makeText(context, R.string.set_head_ok, Toast.LENGTH_SHORT).show();
                    try {
                        // head_url sits inside the "data" object. If that object is missing,
                        // headUrl stays null and null is what gets stored.
                        headUrl = response.getJSONObject("data").optString("head_url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PrefsUtil.put(context, "headUrl", headUrl);
                } else {
                    Toast.makeText(context, R.string.set_head_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                WatchUtils.showToast(context, R.string.net_worse_try_again);
            }
        });
    }

    // 裁剪图片
    private void doCropImg(Uri photoUri) throws FileNotFoundException {
        // Asks for a crop with aspect 140:140, so a square, scaled to 140 by 140 pixels.
        // return-data is false, so the crop is written as JPEG to tempPhotoUri instead of being
        // returned in the Intent. The result arrives under code 5.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 140);
        intent.putExtra("aspectY", 140);
        intent.putExtra("outputX", 140);
        intent.putExtra("outputY", 140);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 5);
    } // end doCropImg

    private void saveHeadBitmap(Bitmap bitmap) {
        // Reads the uid again so the file name matches the current user. If external storage is
        // not mounted, it shows a toast and returns without writing.
        userUid = PrefsUtil.get(appContext, "uid", "");
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(appContext, R.string.sd_card, Toast.LENGTH_SHORT).show();
            return;
        }
        FileOutputStream fos = null;
        File photoFolder = new File(StepLimits.photoDirectory);
        if (!photoFolder.exists()) {
            photoFolder.mkdirs();
        }
        String headPhotoPath = StepLimits.photoDirectory + "/head" + userUid + ".png";

        try {
            fos = new FileOutputStream(headPhotoPath);
            // PNG is lossless, so Android ignores the quality value of 50 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
    }

    private void bindBleService() {
        // Binding finishes later in bleConnection. Until then bleService is null, and the
        // Bluetooth actions on this screen either do nothing or show the no-connection toast.
        if (bleService == null) {
            Intent bindIntent = new Intent(context, BleService.class);
            context.bindService(bindIntent, bleConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG, "onResume");
        bindBleService();
        if(userPrefs.getTargetSteps() != null && !userPrefs.getTargetSteps().equals("")) {
            targetStepText.setText(userPrefs.getTargetSteps());
        }

        if(userPrefs.getSleepTarget() != null && !userPrefs.getSleepTarget().equals("")) {
            targetSleepHourText.setText(DateUtils.getHour(userPrefs.getSleepTarget()));
            targetSleepMinText.setText(DateUtils.getMinute(userPrefs.getSleepTarget()));
        }

        updateConnectionState(BleService.getConnectionState());
        usernameText.setText(PrefsUtil.get(appContext,"username",defaultValue));
        userIdText.setText(EcgUtil.formatUserId(userUid));
        requestMyInfo(userUid);
    }

    @Override
    public void onDestroy() {
        // Unbinds only if the service arrived, then unregisters both receivers from createView.
        // Removing pending messages stops a queued scan or bind step from running on a destroyed
        // view.
        System.out.println("测试蓝牙 = 我的 我的界面摧毁");
        if (bleService != null) {
            context.unbindService(bleConnection);
        }

        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(gattStateReceiver);

        messageHandler.removeCallbacksAndMessages(null);
        appContext.unregisterReceiver(bleActionReceiver);
        super.onDestroy();
    }

    JSONObject myInfoRequest;

    /**
     * Sends getMyInfo for the given uid. Only result "1" is applied; failures are ignored, so the
     * cached values stay on screen.
     */
    private void requestMyInfo(String userID) {
        String jsonString = "{c:\"ctl000016\",m:\"getMyInfo\",data:{c_uid:\"" + userID + "\"}}";

        try {
            myInfoRequest = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSender.sendBody(context, WatchUtils.baseUrl, TAG, myInfoRequest, new BaseRequest
                (context, BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                String result = response.optString("result");
                if ("1".equals(result)) {
                    applyMyInfo(response);
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
            }
        });
    }

    private String stepMax;
    private String distance;
    private String stepSum;
    private String targetSteps;//目标步数
    private String sleepTarget;//日均睡眠

    /**
     * Each field is read from data.data in turn. The first missing key throws, and the fields
     * after it keep their earlier values. After the try block, the step target is normalized and
     * the sleep target and head image are applied.
     */
    private void applyMyInfo(JSONObject object) {
        try {
            stepMax = object.optJSONObject("data").optJSONObject("data").getString("c_step_max");
            distance = object.optJSONObject("data")
                    .optJSONObject("data").getString("c_distance_sum");
            // Formats the distance with 2 decimal places. A value that is not a number throws and
            // ends the reads at this point.
            distance = WatchUtils.formatFloat(2, Float.parseFloat(distance));
            stepSum = object.optJSONObject("data").optJSONObject("data").getString("c_step_sum");
            targetSteps = object.optJSONObject("data").optJSONObject("data").getString("c_ydmb");
            sleepTarget = object.optJSONObject("data").optJSONObject("data").getString("c_sleep_target");
            remoteHeadUrl = object.optJSONObject("data").optJSONObject("data").getString("c_head");
            mobileState= object.optJSONObject("data").optJSONObject("data").getString("c_mobile_state");
            weixinState = object.optJSONObject("data").optJSONObject("data").getString("c_weixin_state");
            weiboState = object.optJSONObject("data").optJSONObject("data").getString("c_weibo_state");
            qqState = object.optJSONObject("data").optJSONObject("data").getString("c_qq_state");
            facebookState = object.optJSONObject("data").optJSONObject("data").getString("c_facebook_state");
            twitterState = object.optJSONObject("data").optJSONObject("data").getString("c_twitter_state");


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Empty gives the default, below the minimum gives the minimum, above the maximum gives
        // the maximum, and anything else is rounded down to whole thousands. Example: "8750" gives
        // 8750 / 1000 = 8, and 8 * 1000 = "8000". A value that is not a number throws out of this
        // callback, because the code is outside the try.
        if (TextUtils.isEmpty(targetSteps)) {
            targetSteps = String.valueOf(StepLimits.defaultTargetSteps);
        } else {
            if (Integer.parseInt(targetSteps) < StepLimits.minTargetSteps) {
                targetSteps = String.valueOf(StepLimits.minTargetSteps);
            } else if(Integer.parseInt(targetSteps) > StepLimits.maxTargetSteps){
                targetSteps = String.valueOf(StepLimits.maxTargetSteps);
            } else {
                int realTargetTemp = Integer.parseInt(targetSteps) / 1000;
                targetSteps = (realTargetTemp * 1000)+"";
            }
        }
        userPrefs.setTargetSteps(targetSteps);
        targetStepText.setText(targetSteps);
        System.out.println("我的睡眠数据 = "+sleepTarget);
        // The stored sleep target falls back to "480" when the reply has none. The two text fields
        // below are filled from the received value itself.
        if(sleepTarget != null && !sleepTarget.equals("")) {
            userPrefs.setSleepTarget(sleepTarget);
        } else {
            userPrefs.setSleepTarget("480");
        }
        targetSleepHourText.setText(DateUtils.getHour(sleepTarget));
        targetSleepMinText.setText(DateUtils.getMinute(sleepTarget));
        // With no remote URL, the default head drawable is shown. Otherwise the URL is saved under
        // "headUrl" and xUtils BitmapUtils loads it into headImage.
        if (TextUtils.isEmpty(remoteHeadUrl)) {
            headImage.setImageResource(R.drawable.icon_mine_default_head);
        } else{
            PrefsUtil.put(appContext, "headUrl", remoteHeadUrl);
            BitmapUtils bitmapUtils = new BitmapUtils(appContext);
            bitmapUtils.display(headImage, remoteHeadUrl);
            PrefsUtil.put(appContext, "headUrl", remoteHeadUrl);
        }
    }

    private void registerBleReceiver() {
        // Listens for the scan screen's device result and for the close-camera action. Priority
        // 1000 only affects the delivery order of ordered broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("TAG_RESULT_BLE_DEVICE_ACTION");
        filter.addAction("TAG_CLOSE_PHOTO_ACTION");
        filter.setPriority(1000);

        appContext.registerReceiver(bleActionReceiver, filter);
    }

    private BroadcastReceiver bleActionReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {
                case "TAG_RESULT_BLE_DEVICE_ACTION":       //蓝牙搜索结果

                    // The loading dialog stays up until MSG_BIND_SUCCESS dismisses it once
                    // services are discovered.
                    loadingDialog.show(getString(R.string.loading3));
                    System.out.println("测试蓝牙 = 我的 正在连...");
                    // The intent must carry a "device" extra and the service must be bound.
                    // Otherwise getAddress or connect is called on null.
                    final BluetoothDevice device = intent.getParcelableExtra("device");
                    braceletMac = device.getAddress();
                    System.out.println("测试蓝牙 = 我的 调用 connect55555");
                    bleService.connect(braceletMac);

                    break;

                case "TAG_CLOSE_PHOTO_ACTION":            //关闭相机广播
                    System.out.println("收到广播 关闭相机");
                    // The close command is sent only while connected; otherwise the broadcast is
                    // only logged.
                    if ((bleService != null) && (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED)) {
                        bleService.sendCloseCameraCommand();
                    }
                    break;
            }
        }
    };



    /**
     * Each of these stays "0" until applyMyInfo stores the values from the server reply.
     */
    private String mobileState = "0";
    private String weixinState = "0";
    private String weiboState = "0";
    private String qqState = "0";
    private String facebookState = "0";
    private String twitterState = "0";
    private final ServiceConnection bleConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder must be BleService.LocalBinder. The cast gives direct access to the
            // service object that the null checks elsewhere rely on.
            bleService = ((BleService.LocalBinder) service).getService();
            LogUtil.info(TAG, "onServiceConnected mService= " + bleService);
            if (bleService.bluetoothAdapter == null) {
                LogUtil.error(TAG, "Unable to initialize Bluetooth");
            } else {
                BleService.getConnectionState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that every bleService null check treats the service as gone until it
            // binds again.
            bleService = null;
        }
    };

    /**
     * Handles the GATT broadcasts registered in createView. A disconnect switches to the
     * not-connected display, and services-discovered posts MSG_BIND_SUCCESS after 10 ms. The
     * connected and data-available actions are received but change nothing.
     */
    class GattStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.melrenia.myapp.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.melrenia.myapp.ACTION_GATT_DISCONNECTED".equals(action)) {
                updateConnectionState(0);
            } else if ("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                messageHandler.sendEmptyMessageDelayed(MSG_BIND_SUCCESS, 10);
            } else if ("com.melrenia.myapp.ACTION_DATA_AVAILABLE".equals(action)) {
            }
        }
    }

    private IntentFilter createGattFilter() {
        // The same four actions that GattStateReceiver checks. A new action has to be added in
        // both places to be handled.
        final IntentFilter gattFilter = new IntentFilter();
        gattFilter.addAction("com.melrenia.myapp.ACTION_GATT_CONNECTED");
        gattFilter.addAction("com.melrenia.myapp.ACTION_GATT_DISCONNECTED");
        gattFilter.addAction("com.melrenia.myapp.ACTION_GATT_SERVICES_DISCOVERED");
        gattFilter.addAction("com.melrenia.myapp.ACTION_DATA_AVAILABLE");
        return gattFilter;
    }


    /**
     * A value of 0 means no find-device click has been recorded yet.
     */
    long lastClickTime = 0;

    // 两次点击间隔超过500毫秒才允许
    boolean isClickAllowed() {

        // The first call only records the time and allows the click. After that, a click is
        // allowed only when more than 500 ms have passed since the last allowed one, and a
        // rejected click does not move the timestamp. Example: taps at 1000, 1300 and 1600 ms are
        // allowed, rejected (300 ms) and allowed (600 ms).
        if (lastClickTime == 0) {
            lastClickTime = new Date().getTime();
        } else {
            long currentTime = new Date().getTime();
            if ((currentTime - lastClickTime) > 500L) {
                lastClickTime = currentTime;
                System.out.println("离线血压 == 111");
                return true;
            } else {
                System.out.println("离线血压 == 222");
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // For codes 102 and 103 the result is only logged and no action is retried. Every other
        // code goes to the superclass.
        switch (requestCode) {
            case 102:
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("SD卡权限 回调允许");

                } else {
                    System.out.println("SD卡权限 回调拒绝");
                }
                break;
            case 103:
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("拍照权限 回调允许");
                } else {
                    System.out.println("拍照权限 回调拒绝");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // 提示缺少权限，可跳转到应用设置页
    void showPermissionDialog(String permissionString) {
        // The positive button opens this app's page in system settings through
        // APPLICATION_DETAILS_SETTINGS with a package URI. The negative button only closes the
        // dialog.
        new AlertDialog.Builder(appContext)
                .setTitle(getString(R.string.dialog_prompt))
                .setMessage(permissionString)
                .setPositiveButton(getString(R.string.setting_dialog_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void updateBatteryIcon() {
        String batteryLevel ;
        // With no stored level, the full icon is shown. Otherwise the level picks an icon: 90 and
        // up is full, 75 to 89, 50 to 74, 25 to 49, and 0 to 24. Example: 80 picks electricity_75.
        // A negative value leaves the icon unchanged, and a stored value that is not a number
        // throws NumberFormatException.
        batteryLevel = PrefsUtil.get(appContext, "battery", "");
        if (batteryLevel != null && !batteryLevel.equals("")) {
            int batteryValue = Integer.valueOf(batteryLevel);
            if (batteryValue >= 90 ) {
                batteryIcon.setBackgroundResource(R.drawable.electricity_100);
            } else if (batteryValue >= 75 && batteryValue < 90) {
                batteryIcon.setBackgroundResource(R.drawable.electricity_75);
            } else if (batteryValue >= 50 && batteryValue < 75) {
                batteryIcon.setBackgroundResource(R.drawable.electricity_50);
            } else if (batteryValue >= 25 && batteryValue < 50) {
                batteryIcon.setBackgroundResource(R.drawable.electricity_25);
            } else if (batteryValue >= 0 && batteryValue < 25) {
                batteryIcon.setBackgroundResource(R.drawable.electricity_0);
            }
        } else {
            batteryIcon.setBackgroundResource(R.drawable.electricity_100);
        }

    }



}
