/*
 * Profile settings screen: it shows the signed-in user's birthday, height, weight, sex, name, wear
 * way, skin colour, unit system, map choice and blood-pressure calibration values, and edits most
 * of them through bottom dialogs. Values are read from PrefsUtil, AppPreferences and UserSettings
 * in onCreate. Each dialog writes its pick into a field, and an OK handler then updates the label
 * and either stores the value locally or posts it with RequestSender; PrefsUtil is written only
 * after a reply whose result is "1". Height and weight are held as centimetre and kilogram text,
 * and setUnitSystem converts them only for display. A BleService binding is made in onResume,
 * released in onDestroy and used to disconnect on logout.
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.EasyLoginActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.healthy.EcgJiaozhun;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.view.PickerView;

import database.HistoryDbHelper;

import app.store.UserSettings;
import app.store.PhoneSettings;
import app.store.AppPreferences;

import util.PrefsUtil;
import app.util.WatchUtils;
import app.util.AppManager;
import app.util.DateUtils;
import app.util.EcgUtil;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the OnClickListener for the profile rows, the unit and map toggles, the header
 * back button, and the OK and cancel buttons of the sex, wear way, birthday, height, weight and
 * nickname dialogs. A single switch on the view id in onClick routes all of them.
 */
public class ProfileActivity extends Activity implements OnClickListener {
    /**
     * Used in onStop to cancel pending requests that the application holds under this tag.
     */
    protected static final String TAG = "ProfileActivity";
    /** 肤色背景 */
    public static int[] SKIN_COLOURS = new int[] { R.color.skin_colur0, R.color.skin_colur1, R.color.skin_colur2,
            R.color.skin_colur3, R.color.skin_colur4, R.color.skin_colur5 }; // 肤色背景集合

    /** 上下文 */
    private Context context; // 上下文

    /**
     * Shared by all bottom dialogs built here. Each show method overwrites it, so the cancel and
     * OK cases in onClick close whichever of these dialogs was opened last.
     */
    private Dialog dialog;// 弹出对话框

    /**
     * Holds the unit system, the map choice, the wear way, the locally stored height and weight,
     * and the heart-rate and blood-pressure calibration values.
     */
    private AppPreferences settings;
    private PhoneSettings helper; // 持久化数据
    /**
     * Source of the blood-pressure flag that hides the calibration row, and of the skin colour
     * index used with SKIN_COLOURS.
     */
    private UserSettings healthData; // 持久化数据
    private String uid; // 用户id
    private String sex; // 性别
    /**
     * The choice inside the sex dialog, "0" or "1". The field sex holds the stored value the
     * dialog started from, and only the OK button sends sexInput to saveSex.
     */
    private String sexInput; // 性别
    /**
     * Kilograms as text in both unit modes. The imperial picker converts pounds back to kilograms
     * before writing here, and the labels convert to pounds only for display.
     */
    private String weight; // 体重
    /**
     * Parsed form of the last sex or wear-way request body; saveSex and saveWearWay both write
     * this one field.
     */
    private JSONObject request; // 请求信息
    private JSONObject weightRequest; // 体重的请求信息
    private TextView nameView; // 昵称的名称
    private String username; // 用户名
    private TextView birthdayView; // 生日的控件
    private TextView heightView; // 身高的控件
    private TextView weightView; // 体重的控件
    private TextView sexView; // 性别的控件
    private JSONObject birthdayRequest; // 请求生日的信息
    private String birthday;// 生日
    /**
     * Birthday parts carried between the dialog's init and its date listener. Month is 1-based
     * here, while DatePicker uses 0-based months.
     */
    private int year, month, day;// 生日的年月日
    /**
     * Centimetres as text in both unit modes. The imperial picker turns inches back into
     * centimetres with EcgUtil.inchToCmText.
     */
    private String height; // 身高
    private String nickName; // 昵称名字
    /**
     * The text the birthday OK button validates and sends. It is built as year-month-day without
     * zero padding, e.g. 1990-5-3.
     */
    private String birthdayInput;// 生日
    private JSONObject heightRequest; // 请求身高的信息
    /**
     * 1 means left; any other value is shown as right, and the right button in the dialog writes
     * 0.
     */
    private int wearWay; // 佩戴方式
    private TextView wearWayView; // 佩戴方式
    private TextView skinColourView; // 肤色背景
    private TextView enUnitView;// 英制
    private TextView znUnitView; // 公制
    private Button exitButton; // 注销按钮
    private Intent intent;
    /**
     * Shown only when a non-empty password is stored; see refreshSettings.
     */
    private LinearLayout enGoneLayout;// 有密码时显示
    private EditText nickNameInput;// 昵称输入
    private TextView nickNameCancel, nickNameOk;// 昵称的取消与确定

    private TextView gaodeMapView;
    private TextView googleMapView;

    private TextView titleView; // 标题

    private TextView heartRateView;// 本次心率

    private TextView par1View; // 血压参数1

    private TextView par2View; // 血压参数2

    private TextView bpCalibrationView;// 血压校准
    private RelativeLayout bpCalibrationLayout;// 血压校准

    private View bpCalibrationDivider;// 线

    /**
     * Calibration values, overwritten from settings in refreshSettings. Each picker writes here
     * while it scrolls, and a value reaches AppPreferences only through the matching OK button.
     */
    int heartRate = 70;
    private int par1Value = 120;
    private int par2Value = 70;
    private Display display;
    private WindowManager windowManager;
    private AppManager appManager;// 管理类

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. onResume, onDestroy and
     * the logout handler check it before use.
     */
    private BleService bleService;

    /**
     * Obtains the BleService instance through the service's LocalBinder; the cast relies on the
     * bound service returning that binder type.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局View
        setContentView(R.layout.activity_bengxin_data);
        context = this;
        helper = new PhoneSettings(this);
        settings = new AppPreferences(this);
        healthData = new UserSettings(this);
        appManager = AppManager.getInstance();
        // Registered with AppManager so that finishActivity in the back case and finishAllActivity
        // on logout can reach this activity.
        appManager.addActivity(this);
        // 获取用户id和个人信息
        uid = PrefsUtil.getString(context, "uid", "");
        username = PrefsUtil.getString(context, "username", "");
        // weight and height are read once into fields and then reused by the labels, the dialogs
        // and setUnitSystem.
        weight = PrefsUtil.getString(context, "weight", "");
        height = PrefsUtil.getString(context, "height", "");
        // findViews must run before refreshSettings, because refreshSettings and refreshProfile
        // write into the views it looks up.
        findViews();
        refreshSettings();
        exitButton.setOnClickListener(this);
        // 点击改变对应的公英制
        enUnitView.setOnClickListener(this);
        znUnitView.setOnClickListener(this);
        // The metric button starts non-clickable; setUnitSystem below sets both clickable states
        // again from the saved choice.
        znUnitView.setClickable(false);
        // Runs after refreshProfile, so the height and weight labels first written in metric units
        // are rewritten in the saved unit. It also writes the same choice back to settings.
        setUnitSystem(settings.isMetric());
        // The calibration summary is filled only here; onResume does not repeat it.
        updateBpCalibration();
    }

    private void bindBleService() {
        // Binding is skipped once a service instance is held, so a later resume does not bind
        // again. BIND_AUTO_CREATE starts the service if it is not already running.
        if (bleService == null) {
            Intent bindIntent = new Intent(context, BleService.class);
            bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        bindBleService();

        // Repeated on every resume, so a colour picked in SkinColourActivity shows when the user
        // comes back to this screen.
        updateSkinColour();
    }

    @Override
    public void onDestroy() {
        // Unbinds only when onServiceConnected has delivered an instance.
        if (bleService != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    // 关联控件
    private void findViews() {
        birthdayView = (TextView) findViewById(R.id.tv_profile_birthday);
        heightView = (TextView) findViewById(R.id.tv_profile_height);
        weightView = (TextView) findViewById(R.id.tv_profile_weight);
        sexView = (TextView) findViewById(R.id.tv_profile_sex);
        nameView = (TextView) findViewById(R.id.tv_profile_name);

        wearWayView = (TextView) findViewById(R.id.tv_profile_wear_way);
        skinColourView = (TextView) findViewById(R.id.tv_profile_skin_colour);

        findViewById(R.id.rl_profile_wear_way).setOnClickListener(this);
        findViewById(R.id.rl_profile_skin_colour).setOnClickListener(this);

        findViewById(R.id.rl_profile_name).setOnClickListener(this);
        findViewById(R.id.rl_profile_height).setOnClickListener(this);
        findViewById(R.id.rl_profile_weight).setOnClickListener(this);
        findViewById(R.id.rl_profile_birthday).setOnClickListener(this);
        findViewById(R.id.rl_profile_sex).setOnClickListener(this);
        findViewById(R.id.rl_profile_modefy_pas).setOnClickListener(this);
        exitButton = (Button) findViewById(R.id.bt_profile_exit);

        znUnitView = (TextView) findViewById(R.id.bton_profile_zn_unit);
        enUnitView = (TextView) findViewById(R.id.bton_profile_en_unit);
        enGoneLayout = (LinearLayout) findViewById(R.id.ll_en_gone);

        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.personal_settings));
        findViewById(R.id.public_head_back).setOnClickListener(this);

        heartRateView = (TextView) findViewById(R.id.tv_calibration_heart);
        par1View = (TextView) findViewById(R.id.tv_calibration_par1);
        par2View = (TextView) findViewById(R.id.tv_calibration_par2);

        findViewById(R.id.rl_calibration_heart).setOnClickListener(this);
        findViewById(R.id.rl_calibration_par1).setOnClickListener(this);
        findViewById(R.id.rl_calibration_par2).setOnClickListener(this);

        googleMapView = (TextView) findViewById(R.id.text_map_google);
        gaodeMapView = (TextView) findViewById(R.id.text_map_gaode);

        googleMapView.setOnClickListener(this);
        gaodeMapView.setOnClickListener(this);

        bpCalibrationView = (TextView) findViewById(R.id.tv_profile_bp_jiaozhun);
        bpCalibrationLayout = (RelativeLayout) findViewById(R.id.rl_profile_bp_jiaozhun);
        bpCalibrationLayout.setOnClickListener(this);

        bpCalibrationDivider = findViewById(R.id.view_profile_bp_jiaozhun);
        // 显示血压校准
        if (healthData.getBloodPressureFlag() == 0) {
            // The row and its divider follow the same flag; only 0 shows them, and any other value
            // hides both.
            bpCalibrationLayout.setVisibility(View.VISIBLE);
            bpCalibrationDivider.setVisibility(View.VISIBLE);
        } else {
            bpCalibrationLayout.setVisibility(View.GONE);
            bpCalibrationDivider.setVisibility(View.GONE);
        }

    }

    private void refreshSettings() {
        // The calibration pickers compute their start offset from these fields, so the fields are
        // loaded before any of those dialogs can open.
        heartRate = settings.getCalibrationHeart();
        par1Value = settings.getCalibrationSystolic();
        par2Value = settings.getCalibrationDiastolic();

        heartRateView.setText(String.valueOf(heartRate));
        par1View.setText(String.valueOf(par1Value));
        par2View.setText(String.valueOf(par2Value));

        // 获取密码
        String password = PrefsUtil.getString(context, "password", "");
        if (password.equals("")) {
            // With no stored password the enGoneLayout section is hidden; otherwise it is shown.
            enGoneLayout.setVisibility(View.GONE);
        } else {
            enGoneLayout.setVisibility(View.VISIBLE);
        }
        // 刷新个人信息
        refreshProfile();

        // 地图选择
        if (settings.isMapChosen()) {
            // 选择
            setToggleState(googleMapView, gaodeMapView, settings.isGoogleMap());
        } else {
            // 未选择时按区域决定
            if (WatchUtils.isChineseLocale(context)) { // 若为中文区域,使用高德地图
                // With no explicit choice the locale decides: a Chinese locale highlights
                // gaodeMapView and any other highlights googleMapView. Nothing is saved here, so
                // the locale is checked again on every start until a map is tapped.
                setToggleState(googleMapView, gaodeMapView, false);
            } else { // 其他区域,使用谷歌地图
                setToggleState(googleMapView, gaodeMapView, true);
            }
        }

    }

    // 刷新个人信息
    private void refreshProfile() {
        // 生日
        if (!TextUtils.isEmpty(PrefsUtil.getString(context, "birthday", ""))) // 判断生日是否为空
        {
            birthdayView.setText(PrefsUtil.getString(context, "birthday", ""));
        }

        // 身高
        if (!TextUtils.isEmpty(PrefsUtil.getString(context, "height", ""))) // 判断身高是否为空
        {
            // The check reads the preference while the label uses the height field; both come from
            // the same key loaded in onCreate.
            heightView.setText(height + getString(R.string.centimeter));
        }

        // 体重
        if (!TextUtils.isEmpty(weight)) // 判断体重是否为空
        {
            if (weight.toLowerCase().contains("kg")) {
                // A stored weight may carry a "kg" suffix; it is cut off so the picker range
                // checks and the weight dialog can parse the number.
                weight = weight.toLowerCase().split("kg")[0];
            }
            weightView.setText(weight + getString(R.string.kg));
        }

        // 性别
        if (PrefsUtil.getString(context, "sex", "").equals("0")) // 判断性别
        {
            // Only "0" and "1" are mapped. Any other stored value leaves the label as the layout
            // set it.
            sexView.setText(R.string.boy); // 为男
        } else if (PrefsUtil.getString(context, "sex", "").equals("1")) {
            sexView.setText(R.string.girl); // 为女
        }
        nameView.setText(username); // 用户名

        // 佩戴方式
        wearWay = settings.getWearWay();
        // Same mapping as the wear-way dialog: 1 is left, anything else right.
        if (wearWay == 1) {
            wearWayView.setText(getString(R.string.wear_way_left));
        } else {
            wearWayView.setText(getString(R.string.wear_way_right));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids from the activity layout and from the bottom dialogs share this switch. Dialog ids
        // arrive only while their dialog is shown, because each show method registers this
        // listener on its buttons.
        switch (v.getId()) {
            case R.id.rl_profile_name: // 昵称
                showNickNameDialog();
                break;
            case R.id.rl_profile_height: // 身高
                showHeightDialog();
                break;
            case R.id.rl_profile_weight: // 体重
                showWeightDialog();
                break;
            case R.id.rl_profile_birthday: // 生日
                showBirthdayDialog();
                break;
            case R.id.rl_profile_sex: // 性别
                showSexDialog();
                break;
            case R.id.rl_profile_wear_way: // 佩戴方式
                showWearWayDialog();
                break;
            case R.id.rl_profile_skin_colour: // 肤色背景
                startActivity(new Intent(context, SkinColourActivity.class));
                break;
            case R.id.rl_profile_bp_jiaozhun: // 血压校准
                // Calibration needs a connected watch, and BleService.offLineSyncAllowed must be
                // set. If either check fails, a toast explains why and the screen stays open.
                if (BleService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                    if (BleService.offLineSyncAllowed) {
                        intent = new Intent(context, EcgJiaozhun.class);
                        startActivity(intent);
                        // This activity finishes after starting the calibration screen, so
                        // onCreate reloads every value the next time it opens.
                        finish();
                    } else {
                        Toast.makeText(context, getString(R.string.synchronizing_offline_data), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_connection_notification), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_calibration_heart:
                showHeartRateDialog();
                break;
            case R.id.rl_calibration_par1:
                showPar1Dialog();
                break;
            case R.id.rl_calibration_par2:
                showPar2Dialog();
                break;
            case R.id.bton_profile_zn_unit: // 公制
                // Each unit button is clickable only while the other unit is active, so these
                // cases always switch the unit rather than repeat it.
                setUnitSystem(true);
                break;
            case R.id.bton_profile_en_unit: // 英制
                setUnitSystem(false);
                break;

            case R.id.text_map_google: // 谷歌地图
                setToggleState(googleMapView, gaodeMapView, true);
                // Marking the map as chosen stops refreshSettings from falling back to the locale.
                settings.setMapChosen(true);
                settings.setGoogleMap(true);
                break;

            case R.id.text_map_gaode: // 高德地图
                setToggleState(googleMapView, gaodeMapView, false);
                settings.setMapChosen(true);
                settings.setGoogleMap(false);
                break;

            case R.id.rl_profile_modefy_pas: // 修改密码
                startActivity(new Intent(context, UpdatePasswordActivity.class));
                break;
            case R.id.bt_profile_exit: // 注销
                showLogoutDialog();
                break;
            case R.id.public_head_back:
                // Finishing goes through AppManager, where onCreate registered this activity.
                appManager.finishActivity(ProfileActivity.this);
                break;
            case R.id.tv_birthday_cancel: // 生日的取消
                dialog.cancel();
                break;
            case R.id.tv_birthday_ok: // 生日的确定
                // DateUtils.isValidDate decides whether the picked text is accepted. On failure
                // the dialog stays open so another date can be picked.
                if (DateUtils.isValidDate(birthdayInput)) {
                    birthdayView.setText(birthdayInput);
                    dialog.cancel();
                    saveBirthday(uid, birthdayInput);
                } else {
                    Toast.makeText(this, getString(R.string.birthday_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_height_cancel: // 身高的取消
                dialog.cancel();
                break;
            case R.id.tv_height_ok: // 身高的确定
                // The label follows the current unit, but height itself stays in centimetres.
                if (settings.isMetric()) {
                    heightView.setText(height + getString(R.string.centimeter));
                } else {
                    heightView.setText(EcgUtil.cmToInchText(height) + getString(R.string.unit_in));
                }

                // Empty and "0" skip the local setting and the broadcast, while saveHeight below
                // still runs with the same value.
                if (height != null && !height.equals("") && !height.equals("0")) {
                    // AppPreferences gets the new height at once, before the server answers; the
                    // PrefsUtil copy is written only on a successful reply.
                    settings.setHeight(Integer.valueOf(height));
                    notifyUserInfoChanged();
                }

                dialog.cancel();
                saveHeight(uid, height);
                break;

            case R.id.tv_nick_name_cancel: // 昵称的取消
                dialog.dismiss();
                break;
            case R.id.tv_nick_name_ok: // 昵称的确定
                nickName = nickNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(context, R.string.nick_name_not_bull, Toast.LENGTH_SHORT).show();
                    // Returning here keeps the dialog open so the name can be corrected.
                    return;
                }
                // username is refreshed from nameView when the dialog opens, so this compares
                // against the name currently shown.
                if (username.equals(nickName)) {
                    Toast.makeText(context, R.string.nick_not_same, Toast.LENGTH_SHORT).show();
                    return;
                }
                // WatchUtils.changeNickname receives the open dialog and nameView along with the
                // new name; this handler does not close the dialog itself.
                WatchUtils.changeNickname(context, nickName, dialog, nameView);
                break;
            case R.id.tv_sex_cancel: // 性别的取消
                dialog.cancel();
                break;
            case R.id.tv_sex_ok: // 性别的确定
                // sexInput is set when the dialog opens, so pressing OK without a tap sends the
                // preselected value.
                if (sexInput.equals("0")) {
                    sexView.setText(R.string.boy);
                } else {
                    sexView.setText(R.string.girl);
                }
                dialog.cancel();
                saveSex(uid, sexInput);
                break;
            case R.id.tv_wear_way_cancel: // 佩戴方式的取消
                dialog.cancel();
                break;
            case R.id.tv_wear_way_ok: // 佩戴方式的确定
                // wearWay holds the dialog's current pick. The next showWearWayDialog reloads it
                // from settings.
                if (wearWay == 1) {
                    wearWayView.setText(getString(R.string.wear_way_left));
                } else {
                    wearWayView.setText(getString(R.string.wear_way_right));
                }
                dialog.cancel();
                // The stored wear way is written by the success callback in saveWearWay, not here.
                saveWearWay(uid, wearWay);
                break;
            case R.id.tv_weight_cancel: // 体重的取消
                dialog.cancel();
                break;
            case R.id.tv_weight_ok: // 体重的确定
                if (settings.isMetric()) {
                    weightView.setText(weight + getString(R.string.kg));
                } else {
                    // weight is in kilograms, so the imperial label converts it with kgToLbText.
                    weightView.setText(EcgUtil.kgToLbText(weight, this) + getString(R.string.unit_lb));
                }

                // Same guard as for height: "" would not parse, and "0" is not stored. A stored
                // weight with a fraction stays as it is while the picker is not moved, so the whole
                // kilograms of it are stored.
                if (weight != null && !weight.equals("") && !weight.equals("0")) {
                    settings.setWeight((int) Float.parseFloat(weight));
                    notifyUserInfoChanged();
                }

                dialog.cancel();
                // saveWeight sends the kilogram text even when the picker showed pounds.
                saveWeight(uid, weight);
                break;

            default:
                break;
        }

    }

    /**
     * 保存性别
     */
    private void saveSex(final String uid, final String sexValue) {
        // The same body is sent both as text and, once parsed, as request. The keys c, m and data
        // are fixed across all save methods here; only the c_ field inside data changes.
        String requestJson = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_sex:\"" + sexValue + "\"}}";

        try {
            // If parsing fails, the stack trace is printed, request keeps whatever it held before,
            // and sendBody is still called.
            request = new JSONObject(requestJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The anonymous BaseRequest overrides both callbacks; the listeners passed to its
        // constructor are BaseRequest's static ones.
        RequestSender.sendBody(context, WatchUtils.baseUrl, requestJson, request, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // Only a result of "1" counts as success. optString returns an empty string for a
                // missing key, which falls into the failure branch.
                if ("1".equals(response.optString("result"))) {
                    Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
                    // The preference changes only here, so after a failure the next dialog opens
                    // from the old stored value.
                    PrefsUtil.putString(context, "sex", sexValue);
                } else {
                    Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                // A network failure shows a toast only; nothing is retried or stored.
                Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSexDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_sex, null);

        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        // The window is full width, wraps its content and has y set to the display height. Every
        // bottom dialog in this class repeats this setup, and the attributes are applied through
        // onWindowAttributesChanged just before show.
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_sex_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_sex_ok);
        final ImageView boy = (ImageView) contentView.findViewById(R.id.iv_boy_dialog);
        final ImageView girl = (ImageView) contentView.findViewById(R.id.iv_girl_dialog);
        // sex is the stored value, and sexInput is the pick that OK will send.
        sex = PrefsUtil.getString(context, "sex", "");

        // With no stored sex, the girl icon is preselected and sexInput starts as "1".
        if (TextUtils.isEmpty(sex)) {
            boy.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
            girl.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
            sexInput = "1";
        } else if (sex.equals("0")) {
            boy.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
            girl.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
            sexInput = "0";
        } else if (sex.equals("1")) {
            boy.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
            girl.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
            sexInput = "1";
        }
        boy.setOnClickListener(new OnClickListener() { // 男的点击事件

            @Override
            public void onClick(View v) {
                boy.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
                girl.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
                sexInput = "0";

            }
        });
        girl.setOnClickListener(new OnClickListener() { // 女的点击事件

            @Override
            public void onClick(View v) {
                boy.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
                girl.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
                sexInput = "1";
            }
        });
        // OK and cancel route to onClick, which reads sexInput and closes dialog.
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        dialog.onWindowAttributesChanged(layoutParams);
        // A tap outside cancels the dialog without saving, like the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * 保存佩戴方式
     */
    private void saveWearWay(final String uid, final int wearWay) {
        // wearWay is sent as decimal text: "1" for left, "0" for right.
        String requestJson = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_wear_way:\"" + String.valueOf(wearWay)
                + "\"}}";

        try {
            request = new JSONObject(requestJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestSender.sendBody(context, WatchUtils.baseUrl, requestJson, request, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if ("1".equals(response.optString("result"))) {
                    Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
                    // AppPreferences takes the wear way only after the server accepts it.
                    settings.setWearWay(wearWay);
                } else {
                    Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showWearWayDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_wear_way, null);

        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_wear_way_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_wear_way_ok);

        final TextView left = (TextView) contentView.findViewById(R.id.iv_wear_way_left);
        final TextView right = (TextView) contentView.findViewById(R.id.iv_wear_way_right);

        // The dialog starts from the stored wear way on every opening, discarding any earlier
        // unconfirmed pick.
        wearWay = settings.getWearWay();
        if (wearWay == 1) {
            left.setBackgroundResource(R.drawable.circle_wear_way_on);
            right.setBackgroundResource(R.drawable.circle_wear_way_off);
        } else {
            left.setBackgroundResource(R.drawable.circle_wear_way_off);
            right.setBackgroundResource(R.drawable.circle_wear_way_on);
        }
        left.setOnClickListener(new OnClickListener() { // 左手的点击事件

            @Override
            public void onClick(View v) {
                left.setBackgroundResource(R.drawable.circle_wear_way_on);
                right.setBackgroundResource(R.drawable.circle_wear_way_off);
                wearWay = 1;

            }
        });
        right.setOnClickListener(new OnClickListener() { // 右手的点击事件

            @Override
            public void onClick(View v) {
                left.setBackgroundResource(R.drawable.circle_wear_way_off);
                right.setBackgroundResource(R.drawable.circle_wear_way_on);
                wearWay = 0;
            }
        });
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Same request shape as saveSex, but parsed into birthdayRequest. The date text is sent as the
     * dialog built it, e.g. 1990-5-3.
     */
    private void saveBirthday(final String uid, final String birthdayValue) {
        String requestJson = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_birthday:\"" + birthdayValue
                + "\"}}";

        try {
            birthdayRequest = new JSONObject(requestJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestSender.sendBody(context, WatchUtils.baseUrl, requestJson, birthdayRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {

                if (response.optString("result").equals("1")) {
                    Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
                    // On success the stored birthday takes the dash form, so later dialogs take
                    // the dash branch when splitting it.
                    PrefsUtil.putString(context, "birthday", birthdayValue);
                } else {
                    Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBirthdayDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_birthday, null);

        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_birthday_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_birthday_ok);
        DatePicker dp = (DatePicker) contentView.findViewById(R.id.dp_birthday);
        OnDateChangedListener dateListener = new OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker reports 0-based months, so 1 is added: picking May gives monthOfYear
                // 4 and month 5.
                ProfileActivity.this.year = year;
                month = monthOfYear + 1;
                day = dayOfMonth;
                birthdayInput = ProfileActivity.this.year + "-" + month + "-" + ProfileActivity.this.day;
            }
        };
        birthday = PrefsUtil.getString(context, "birthday", "");
        if (!TextUtils.isEmpty(birthday)) {
            // A stored birthday may be dash-separated or dot-separated. Both forms are split into
            // year, month and day and re-joined with dashes.
            if (birthday.contains("-")) {
                // Expects three numeric parts: "1990-5-3" gives year 1990, month 5 and day 3, and
                // the picker opens at month index 4.
                year = Integer.parseInt(birthday.split("-")[0]);
                month = Integer.parseInt(birthday.split("-")[1]);
                day = Integer.parseInt(birthday.split("-")[2]);
                birthdayInput = year + "-" + month + "-" + day;

                dp.init(year, month - 1, day, dateListener);
            } else {
                // split takes a regular expression, so the dot is escaped. "1990.05.03" gives
                // 1990, 5 and 3, and birthdayInput becomes "1990-5-3".
                year = Integer.parseInt(birthday.split("\\.")[0]);
                month = Integer.parseInt(birthday.split("\\.")[1]);
                day = Integer.parseInt(birthday.split("\\.")[2]);
                birthdayInput = year + "-" + month + "-" + day;
                dp.init(year, month - 1, day, dateListener);
            }
        } else {
            // With no stored birthday the picker starts at today's date, which OK sends unless
            // another date is picked.
            birthdayInput = DateUtils.getCurrentDate();
            // Re-initialising with the picker's own date only attaches the listener and keeps the
            // displayed date.
            dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), dateListener);
        }

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    private void saveWeight(final String uid, final String weightValue) {
        // weightValue is kilogram text; after imperial input it is whatever lbToKgText produced.
        String requestJson = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_weight:\"" + weightValue + "\"}}";

        try {
            weightRequest = new JSONObject(requestJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestSender.sendBody(context, WatchUtils.baseUrl, requestJson, weightRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if ("1".equals(response.optString("result"))) {
                    Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
                    // On success the PrefsUtil weight becomes this kilogram text, which onCreate
                    // reads on the next start.
                    PrefsUtil.putString(context, "weight", weightValue);
                } else {
                    Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showWeightDialog() {
        // 自定义弹窗
        System.out.println("公制问题 体重 类型 = " + settings.isMetric());
        View contentView = getLayoutInflater().inflate(R.layout.dialog_weight, null);

        dialog = new Dialog(context, R.style.shareStyle);// 自定义主题
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 宽度属性

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 动画效果
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_weight_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_weight_ok);
        PickerView weightPicker = (PickerView) contentView.findViewById(R.id.pv_weight);

        TextView weightUnit = (TextView) contentView.findViewById(R.id.tv_weigh_unit_dialog);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        final List<String> datas = new ArrayList<String>();

        // 设置体重的值
        if (settings.isMetric()) {
            weightUnit.setText(getString(R.string.kg));
            // The metric list holds 20 to 250 kg, 231 entries. The second setData argument is an
            // offset into this list.
            for (int i = 20; i < 251; i++) {
                datas.add("" + i);
            }

            // An empty or out-of-range weight falls back to offset 45, the entry "65", and weight
            // is set to match, so OK without scrolling sends 65. The isEmpty test runs first, so
            // parseFloat never sees an empty string. Otherwise the cast drops the fraction: "72.5"
            // gives 72 - 20 = 52, the entry "72".
            if (TextUtils.isEmpty(weight) || Float.parseFloat(weight) < 20 || Float.parseFloat(weight) > 250) {
                weightPicker.setData(datas, 45);
                weight = "65";
            } else {
                weightPicker.setData(datas, (int) Float.parseFloat(weight) - 20);
            }

            weightPicker.setOnSelectListener(new PickerView.OnSelectListener() {

                @Override
                public void onSelect(String text) {
                    // Metric picks are already kilograms and are kept as picked.
                    weight = text;

                }
            });

        } else {
            weightUnit.setText(getString(R.string.unit_lb));
            // The imperial list holds 44 to 552 lb, 509 entries.
            for (int i = 44; i < 553; i++) {
                datas.add("" + i);
            }

            System.out.println("公制问题 体重 公制 weightValue2= " + weight);
            // Same fallback in pounds: offset 99 is the entry "143", while weight is reset to the
            // kilogram text "65". Otherwise the offset is the converted pound value minus 44.
            if (TextUtils.isEmpty(weight) || EcgUtil.kgToLb(weight, this) < 44
                    || EcgUtil.kgToLb(weight, this) > 552) {
                weightPicker.setData(datas, 99);
                weight = "65";
            } else {
                weightPicker.setData(datas, EcgUtil.kgToLb(weight, this) - 44);
            }

            weightPicker.setOnSelectListener(new PickerView.OnSelectListener() {

                @Override
                public void onSelect(String text) {
                    // Each pick stores the converted kilograms in settings at once, even if the
                    // dialog is then cancelled. weight stays kilogram text for OK and saveWeight.
                    settings.setConvertedWeight(EcgUtil.lbToKg(Integer.valueOf(text)));
                    weight = EcgUtil.lbToKgText(text);
                    System.out.println("公制问题 体重  text = " + text);
                    System.out.println("公制问题 体重  weightValue = " + weight);
                    System.out.println("公制问题 体重  text222 = " + EcgUtil.lbToKg(Integer.valueOf(text)));
                }
            });

        }
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true); // 点击外面可以取消
        dialog.show(); // 显示对话框

    }

    private void saveHeight(final String uid, final String heightValue) {
        // heightValue is centimetre text.
        String requestJson = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\"" + uid + "\",c_height:\"" + heightValue + "\"}}";

        try {
            heightRequest = new JSONObject(requestJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RequestSender.sendBody(context, WatchUtils.baseUrl, requestJson, heightRequest, new BaseRequest(context,
                BaseRequest.successListener, BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                if ("1".equals(response.optString("result"))) {
                    Toast.makeText(context, R.string.change_ok, Toast.LENGTH_SHORT).show();
                    // On success the PrefsUtil height becomes this centimetre text, read again in
                    // onCreate.
                    PrefsUtil.putString(context, "height", heightValue);
                } else {
                    Toast.makeText(context, R.string.change_defeat, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                Toast.makeText(context, R.string.net_worse_try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showHeightDialog() {
        System.out.println("公制问题 身高 = 类型 " + settings.isMetric());
        View contentView = getLayoutInflater().inflate(R.layout.dialog_height, null);

        dialog = new Dialog(context, R.style.shareStyle);// 自定义主题
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 宽度属性

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 动画效果
        android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_height_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_height_ok);
        PickerView heightPicker = (PickerView) contentView.findViewById(R.id.pv_height);
        TextView heightUnit = (TextView) contentView.findViewById(R.id.tv_height_unit_dialog);

        final List<String> datas = new ArrayList<String>();

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        // 设置身高的值
        if (settings.isMetric()) {
            heightUnit.setText(getString(R.string.centimeter));
            // The metric list holds 70 to 250 cm, 181 entries.
            for (int i = 70; i < 251; i++) {
                datas.add("" + i);
            }

            // An empty or out-of-range height falls back to offset 100, the entry "170", and
            // height is set to match. The isEmpty test runs first, so Integer.valueOf never sees
            // an empty string.
            if (TextUtils.isEmpty(height) || Integer.valueOf(height) < 70
                    || Integer.valueOf(height) > 250) {
                height = "170";

                heightPicker.setData(datas, 100); // 以cm为单位
                System.out.println("公制问题 公制 身高 = heightValue = " + height);
            } else {
                // A stored height of 175 opens at offset 105, the entry "175".
                heightPicker.setData(datas, (int) Float.parseFloat(height) - 70);
            }

            heightPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    height = text;
                }
            });
        } else {
            heightUnit.setText(getString(R.string.unit_in));
            // The imperial list holds 28 to 100 in, 73 entries.
            for (int i = 28; i < 101; i++) {
                datas.add("" + i);
            }

            // An empty or out-of-range height falls back to offset 40, the entry "68", while
            // height itself is set to the centimetre text "170".
            if (TextUtils.isEmpty(height) || EcgUtil.cmToInch(height) < 28 || EcgUtil.cmToInch(height) > 100) {
                height = "170";

                heightPicker.setData(datas, 40); // 英制单位
                System.out.println("公制问题 英制 身高 = heightValue = " + height);
            } else {
                heightPicker.setData(datas, EcgUtil.cmToInch(height) - 28);
            }

            heightPicker.setOnSelectListener(new PickerView.OnSelectListener() {

                @Override
                public void onSelect(String text) {

                    // Inch picks are turned back into centimetre text, so OK, the label and
                    // saveHeight keep working in centimetres.
                    height = EcgUtil.inchToCmText(text);
                    System.out.println("公制问题 text = " + text);
                    System.out.println("公制问题 value = " + height);
                }
            });

        }
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    private void showNickNameDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_nickname, null);

        dialog = new Dialog(context, R.style.shareStyle);// 注意主题风格选择
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        nickNameCancel = (TextView) contentView.findViewById(R.id.tv_nick_name_cancel);
        nickNameOk = (TextView) contentView.findViewById(R.id.tv_nick_name_ok);
        nickNameCancel.setOnClickListener(this);
        nickNameOk.setOnClickListener(this);

        nickNameInput = (EditText) contentView.findViewById(R.id.et_nick_name);
        // username is first updated from the visible name, so the name offered for editing and
        // compared on OK is the one currently shown.
        if (!nameView.getText().toString().trim().equals("")) {
            username = nameView.getText().toString().trim();
        }
        nickNameInput.setText(username);
        // The cursor is placed after the prefilled name.
        nickNameInput.setSelection(nickNameInput.getText().length());
        dialog.show();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks BaseApplication to cancel pending requests under TAG when the screen stops; the
        // null check covers a missing application instance.
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
    }

    /**
     * Type 1 cancels vibrator and type 2 stops mediaPlayer. Any other type, or a null field, does
     * nothing.
     */
    public void stopAlert(int type) {
        switch (type) {
            case 1:
                if (vibrator == null) {
                    return;
                }
                vibrator.cancel();
                break;
            case 2:
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.stop();
                break;
        }
    }

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    /**
     * Persists the choice first, then styles the pair so the active unit is white on the selected
     * background and not clickable, and relabels height and weight. The stored values stay in
     * centimetres and kilograms; only the imperial branch converts them through EcgUtil.
     */
    void setUnitSystem(boolean isMetric) {
        System.out.println("公制问题 33333 = ");
        settings.setMetric(isMetric);
        if (isMetric) {// 公制
            znUnitView.setTextColor(Color.WHITE);
            enUnitView.setTextColor(Color.parseColor("#3d3d3d"));
            znUnitView.setBackgroundResource(R.drawable.segmented_unit_left_selected);
            enUnitView.setBackgroundResource(R.drawable.segmented_unit_right_normal);
            znUnitView.setClickable(false);
            enUnitView.setClickable(true);
            System.out.println("个人信息设置 = heightValue = " + height);
            System.out.println("个人信息设置 = heightUnit_en = " + getString(R.string.centimeter));
            // Empty fields leave their label untouched in both branches.
            if (!TextUtils.isEmpty(height)) {
                heightView.setText(height + getString(R.string.centimeter));
            }
            if (!TextUtils.isEmpty(weight)) {
                weightView.setText(weight + getString(R.string.kg));
            }
        } else {
            znUnitView.setTextColor(Color.parseColor("#3d3d3d"));
            enUnitView.setTextColor(Color.WHITE);
            znUnitView.setBackgroundResource(R.drawable.segmented_unit_left_normal);
            enUnitView.setBackgroundResource(R.drawable.segmented_unit_right_selected);
            znUnitView.setClickable(true);
            enUnitView.setClickable(false);
            System.out.println("个人信息设置 = heightValue = " + height);
            System.out.println("个人信息设置 = heightUnit_en = " + getString(R.string.unit_in));
            if (!TextUtils.isEmpty(height)) {
                heightView.setText(EcgUtil.cmToInchText(height) + getString(R.string.unit_in));
            }
            if (!TextUtils.isEmpty(weight)) {
                weightView.setText(EcgUtil.kgToLbText(weight, this) + getString(R.string.unit_lb));
            }
        }
    }

    /**
     * The heart-rate and both pressure dialogs handle OK and cancel with their own listeners and
     * never reach onClick. OK writes the picked value to the label and to AppPreferences, with no
     * server request.
     */
    private void showHeartRateDialog() {
        // 自定义弹窗
        View contentView = getLayoutInflater().inflate(R.layout.dialog_heart, null);

        dialog = new Dialog(context, R.style.shareStyle);// 自定义主题
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 宽度属性

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 动画效果
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_heart_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_heart_ok);
        PickerView heartPicker = (PickerView) contentView.findViewById(R.id.pv_heart);

        final List<String> datas = new ArrayList<String>();

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses: heartRate keeps the last scrolled value, so the next
                // dialog opens there while the label and settings keep the saved one.
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                heartRateView.setText(String.valueOf(heartRate));
                settings.setCalibrationHeart(heartRate);
            }
        });

        // 设置心率的值
        for (int i = 40; i < 200; i++) {
            datas.add("" + i);
        }

        // The list runs from 40 to 199 bpm, 160 entries, and the offset assumes heartRate lies in
        // that range. The default 70 opens at offset 30.
        heartPicker.setData(datas, heartRate - 40);

        heartPicker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                // The field changes on every scroll step, not only on OK.
                heartRate = Integer.valueOf(text);
                System.out.println("设置心率 = " + text);
            }
        });

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true); // 点击外面可以取消
        dialog.show(); // 显示对话框
    }

    private void showPar1Dialog() {
        // 自定义弹窗
        View contentView = getLayoutInflater().inflate(R.layout.dialog_par1, null);

        dialog = new Dialog(context, R.style.shareStyle);// 自定义主题
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 宽度属性

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 动画效果
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_par1_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_par1_ok);
        PickerView par1Picker = (PickerView) contentView.findViewById(R.id.pv_par1);

        final List<String> datas = new ArrayList<String>();

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses; par1Value keeps any scrolled value, as with the
                // heart-rate dialog.
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                par1View.setText(String.valueOf(par1Value));
                settings.setCalibrationSystolic(par1Value);
            }
        });

        // 设置血压参数1的值
        for (int i = 80; i < 220; i++) {
            datas.add("" + i);
        }

        // The systolic list runs from 80 to 219, 140 entries, and the offset assumes par1Value
        // lies in that range. The default 120 opens at offset 40.
        par1Picker.setData(datas, par1Value - 80);

        par1Picker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                par1Value = Integer.valueOf(text);
            }
        });

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true); // 点击外面可以取消
        dialog.show(); // 显示对话框
    }

    private void showPar2Dialog() {
        // 自定义弹窗
        View contentView = getLayoutInflater().inflate(R.layout.dialog_par2, null);

        dialog = new Dialog(context, R.style.shareStyle);// 自定义主题
        dialog.setContentView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); // 宽度属性

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 动画效果
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_par2_cancel);
        TextView ok = (TextView) contentView.findViewById(R.id.tv_par2_ok);
        PickerView par2Picker = (PickerView) contentView.findViewById(R.id.pv_par2);

        final List<String> datas = new ArrayList<String>();

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses; par2Value keeps any scrolled value.
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                par2View.setText(String.valueOf(par2Value));
                settings.setCalibrationDiastolic(par2Value);
            }
        });

        // 设置血压参数2的值
        for (int i = 40; i < 140; i++) {
            datas.add("" + i);
        }

        // The diastolic list runs from 40 to 139, 100 entries, and the offset assumes par2Value
        // lies in that range. The default 70 opens at offset 30.
        par2Picker.setData(datas, par2Value - 40);

        par2Picker.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                par2Value = Integer.valueOf(text);
            }
        });

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true); // 点击外面可以取消
        dialog.show(); // 显示对话框
    }

    /**
     * 退出登录
     */
    void showLogoutDialog() {
        // Only the yes button logs out; the no handler has an empty body.
        new AlertDialogBuilder(context).builder().setMessage(R.string.exite_account)
                .setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 标记为未登陆状态
                        settings.setLoggedIn(false);
                        // 清空数据
                        PrefsUtil.clear(context);
                        // 显示引导页
                        PrefsUtil.putString(context, "guide", "0");
                        // Runs after the login flag is cleared, all PrefsUtil data is wiped and
                        // guide is set back to "0". Writing guide after clear keeps clear from
                        // removing it. Only history records dated today are queried and deleted.
                        HistoryDbHelper historyHelper = new HistoryDbHelper(
                                context);
                        List<?> heartRateDates = new ArrayList<String>();
                        heartRateDates = historyHelper.queryByDate(DateUtils.getCurrentDate());

                        if (heartRateDates.size() > 0) {
                            historyHelper.deleteByDate(DateUtils.getCurrentDate());
                        }
                        // 注销也断开连接
                        if (bleService != null) {
                            // The BLE link is dropped only when the service is bound.
                            bleService.disconnect();
                        }
                        // Starts the login screen, then finishes every activity registered with
                        // AppManager, this one included.
                        startActivity(new Intent(context, EasyLoginActivity.class));
                        appManager.finishAllActivity();
                    }
                }).setNegativeButton(R.string.dialog_no, new View.OnClickListener() { // 注销取消
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Sent after a local height or weight change. The intent carries only the action and no
     * extras, so a receiver has to read the new values elsewhere.
     */
    void notifyUserInfoChanged() {
        Intent intent = new Intent();
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_USER_INFO");
        sendBroadcast(intent);
    }

    /**
     * When isLeft is true, leftView gets the on background and rightView the off one, and the two
     * text colours are swapped to match. Callers pass googleMapView as the left view, so true
     * highlights googleMapView.
     */
    void setToggleState(TextView leftView, TextView rightView, boolean isLeft) {
        if (isLeft == true) { // 谷歌地图
            leftView.setBackgroundResource(R.drawable.my_unit_left_on);
            leftView.setTextColor(getResources().getColor(R.color.my_unit_color_off));
            rightView.setBackgroundResource(R.drawable.my_unit_right_off);
            rightView.setTextColor(getResources().getColor(R.color.my_unit_color_on));
        } else { // 高德地图
            leftView.setBackgroundResource(R.drawable.my_unit_left_off);
            leftView.setTextColor(getResources().getColor(R.color.my_unit_color_on));
            rightView.setBackgroundResource(R.drawable.my_unit_right_on);
            rightView.setTextColor(getResources().getColor(R.color.my_unit_color_off));
        }
    }

    void updateBpCalibration() {
        int bpGrade = settings.getBpGrade();
        int par1 = settings.getCalibrationSystolic();
        int par2 = settings.getCalibrationDiastolic();

        System.out.println("测量校准 = grade = " + bpGrade + "  par1 = " + par1 + "  par2 = " + par2);

        // Grades 0 to 4 show a fixed status text. Any other grade shows the stored calibration
        // pair instead: 120 and 70 give "120/70" followed by the mmHg string.
        if (bpGrade >= 0 && bpGrade <= 4) {
            switch (bpGrade) {
                case 0:
                    bpCalibrationView.setText(getString(R.string.user_par_state0));
                    break;

                case 1:
                    bpCalibrationView.setText(getString(R.string.user_par_state1));
                    break;

                case 2:
                    bpCalibrationView.setText(getString(R.string.user_par_state2));
                    break;

                case 3:
                    bpCalibrationView.setText(getString(R.string.user_par_state3));
                    break;
                case 4:
                    bpCalibrationView.setText(getString(R.string.user_par_state4));
                    break;
            }
        } else {
            bpCalibrationView.setText(String.valueOf(par1) + "/" + String.valueOf(par2) + getString(R.string.mmHg));
        }
    }

    void updateSkinColour() {
        // getSkinColour is used as an index into SKIN_COLOURS, so it has to lie between 0 and 5.
        skinColourView.setBackgroundResource(SKIN_COLOURS[healthData.getSkinColour()]);
    }
}
