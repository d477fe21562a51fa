/*
 * Collects a new user's nickname, birthday, height, weight, sex and blood pressure level on one
 * screen and uploads them before moving on to HomeActivity. Each row opens a dialog built by one
 * of the show methods. A single onClick switch receives the row taps and every dialog's OK and
 * Cancel taps, and copies picker values into the labels and the fields that are submitted. Height
 * and weight fields hold the values the metric pickers write, and imperial selections are
 * converted before they are stored. On Complete the fields are checked for emptiness and sent as a
 * JSON body. A success result saves them locally.
 */
package com.melrenia.yxdwatch.setting;

import com.android.volley.NetworkError;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.HomeActivity;
import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;
import com.melrenia.yxdwatch.ui.wheelview.WheelView;
import com.melrenia.yxdwatch.view.PickerView;

import app.net.request.BaseRequest;
import app.net.request.RequestSender;

import app.store.UserSettings;
import app.store.AppPreferences;

import util.PrefsUtil;
import app.util.WatchUtils;
import app.util.AppManager;
import app.util.DateUtils;
import app.util.EcgUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so row taps, unit toggles and the OK and Cancel views of
 * every dialog all reach one switch on view id.
 */
public class ProfileInitActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys read in readIntentExtras: INTENT_TYPE sets pageType, and INTENT_NAME prefills the
     * nickname and its label.
     */
    public static final String INTENT_NAME = "intent_name";
    public static final String INTENT_TYPE = "intent_type";
    private AppManager activityStack;
    private Context context;
    /**
     * Tag handed to cancelPendingRequests in onStop.
     */
    protected static final String TAG = "ProfileInitActivity";
    private TextView titleView;
    private LinearLayout backLayout;
    private TextView nameView;
    private TextView birthdayView;
    private TextView heightView;
    private TextView weightView;
    private TextView sexView;
    private TextView parView;
    /**
     * Working birthday that the date picker rewrites on every change, in year-month-day form
     * without zero padding; it reaches confirmedBirthday only when OK passes validation.
     */
    private String birthdayValue;
    private String confirmedBirthday; // 点确定后的生日（标签所示），提交的是它
    /**
     * Height as written by the picker. Unlike birthday and sex it has no confirmed copy, so the
     * value submitted is whatever the picker last set, including selections made in a dialog that
     * was then cancelled.
     */
    private String heightValue;
    private String weightValue;
    /**
     * Working sex id, "0" for the boy image and "1" for the girl image, changed by taps inside the
     * sex dialog before OK.
     */
    private String sexId;
    private String confirmedSexId; // 点确定后的性别（标签所示），提交的是它
    private String userId;
    /**
     * Position of the chosen label in parStateLabels, as a string. It starts at "2", so the
     * Complete check passes on it even if the level dialog is never opened; submitProfile turns it
     * into fixed pressures.
     */
    private String parState = "2";
    /**
     * Stays "0" unless INTENT_TYPE supplies a value; "1" makes a successful submit record a
     * third-party login.
     */
    private String pageType = "0";
    private String nickName;
    private JSONObject requestJson;
    /**
     * The one dialog in use. Every show method replaces it, so the OK and Cancel cases in onClick
     * always close the most recently opened dialog.
     */
    private Dialog dialog;
    private TextView parOkView;
    private TextView parCancelView;
    private WheelView parWheel;
    private TextView nickNameOkView;
    private TextView nickNameCancelView;
    private EditText nickNameInput;
    TextView sexCancelView;
    TextView sexOkView;
    /**
     * The order of this array defines the level numbers: a label's position is the parState value
     * that is sent, and findParStateIndex and showParDialog both rely on this order.
     */
    int[] parStateLabels = {R.string.user_par_state0,
            R.string.user_par_state1, R.string.user_par_state2,
            R.string.user_par_state3, R.string.user_par_state4};
    private Display display;
    private WindowManager windowManager;

    private AppPreferences deviceSettings;
    private TextView imperialUnitView;
    private TextView metricUnitView;
    private UserSettings healthSettings;
    private LinearLayout unitLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_init);
        context = this;
        // Both settings objects must exist before switchUnit runs at the end of onCreate, since it
        // writes the unit choice into them.
        deviceSettings = new AppPreferences(this);
        healthSettings = new UserSettings(this);
        // Registers with the shared activity stack, which the header back case later uses to
        // finish this activity.
        activityStack = AppManager.getInstance();
        activityStack.addActivity(this);
        // User id stored at login and sent as c_uid; if nothing is stored it is the empty string.
        userId = PrefsUtil.getString(context, "uid", "");
        // 初始化控件
        initViews();
        // 获取第三方登录传过来的姓名
        readIntentExtras();
        // These listeners are set after initViews, which has to run before readIntentExtras
        // because readIntentExtras writes into nameView.
        findViewById(R.id.rl_profile_par).setOnClickListener(this);
        findViewById(R.id.rl_profile_init_height).setOnClickListener(this);
        findViewById(R.id.rl_profile_init_weight).setOnClickListener(this);
        findViewById(R.id.rl_profile_init_birthday).setOnClickListener(this);
        findViewById(R.id.rl_profile_init_sex).setOnClickListener(this);
        // Reapplies the stored unit choice to the toggles and saves it again. Height and weight
        // are still null here, so their labels are not touched.
        switchUnit(deviceSettings.isMetric());
    }

    /**
     * Looks up the labels and wires the header back view, the name row, the Complete button and
     * both unit toggles; the remaining rows are wired in onCreate.
     */
    private void initViews() {
        parView = (TextView) findViewById(R.id.tv_profile_init_par);
        birthdayView = (TextView) findViewById(R.id.tv_profile_init_birthday);
        heightView = (TextView) findViewById(R.id.tv_profile_init_height);
        weightView = (TextView) findViewById(R.id.tv_profile_init_weight);
        sexView = (TextView) findViewById(R.id.tv_profile_init_sex);
        nameView = (TextView) findViewById(R.id.tv_profile_int_name);
        backLayout = (LinearLayout) findViewById(R.id.public_head_back);
        // The header back view is hidden, so this screen offers no visible way back; its click
        // listener is still registered below.
        backLayout.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.personal_settings));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        findViewById(R.id.rl_profile_int_name).setOnClickListener(this);
        findViewById(R.id.button_complete).setOnClickListener(this);
        // The metric toggle is passed as the left view and the imperial one as the right view to
        // setUnitStyle.
        metricUnitView = (TextView) findViewById(R.id.text_unit_gongzhi);
        imperialUnitView = (TextView) findViewById(R.id.text_unit_yingzhi);
        metricUnitView.setOnClickListener(this);
        imperialUnitView.setOnClickListener(this);
    }

    private void readIntentExtras() {
        // A null bundle or null or empty values leave pageType at "0" and nickName unset. In that
        // case Complete rejects the form until a name is entered through the nickname dialog.
        Bundle extras = getIntent().getExtras();
        if (null != extras && extras.getString(INTENT_TYPE) != null
                && !extras.getString(INTENT_TYPE).equals("")) {
            pageType = extras.getString(INTENT_TYPE);
        }
        if (null != extras && extras.getString(INTENT_NAME) != null
                && !extras.getString(INTENT_NAME).equals("")) {
            nickName = extras.getString(INTENT_NAME);
            System.out.println("第三方登录 = UserName = " + nickName);
            nameView.setText(nickName);
        }
    }

    @Override
    public void onClick(View v) {
        // Dialog ids arrive here because each show method registers this activity as the listener
        // of its OK and Cancel views.
        switch (v.getId()) {
            case R.id.text_unit_gongzhi:// 切换公制
                switchUnit(true);
                break;
            case R.id.text_unit_yingzhi:// 切换英制
                switchUnit(false);
                break;
            case R.id.public_head_back:
                activityStack.finishActivity(this);
                break;
            case R.id.rl_profile_int_name:
                showNickNameDialog();
                break;
            case R.id.rl_profile_init_height:// 选择身高
                showHeightDialog();
                break;
            case R.id.rl_profile_init_weight:// 选择体重
                showWeightDialog();
                break;
            case R.id.rl_profile_init_birthday:// 选择生日
                showBirthdayDialog();
                break;
            case R.id.rl_profile_init_sex:// 选择性别
                showSexDialog();
                break;
            case R.id.rl_profile_par:// 选择血压等级
                showParDialog();
                break;
            case R.id.button_complete:
            case R.id.public_complete:
                System.out.println("输出001 = birthdayValue = " + birthdayValue);
                System.out.println("输出001 = heightValue = " + heightValue);
                System.out.println("输出001 = weightValue = " + weightValue);
                System.out.println("输出001 = nickName = " + nickName);
                System.out.println("输出001 = par_state = " + parState);
                System.out.println("输出001 = sexID = " + sexId);
                // Checks the confirmed birthday and sex, but the working height, weight, nickname
                // and level fields. Any null or empty value shows one shared error toast and
                // nothing is sent.
                if (confirmedBirthday == null || confirmedBirthday.equals("")
                        || heightValue == null || heightValue.equals("")
                        || weightValue == null || weightValue.equals("")
                        || nickName == null || nickName.equals("")
                        || parState == null || parState.equals("")
                        || confirmedSexId == null || confirmedSexId.equals("")) {
                    Toast.makeText(this,
                            getString(R.string.user_par_erroe1),
                            Toast.LENGTH_SHORT).show();
                } else {
                    submitProfile(userId, nickName, heightValue, weightValue,
                            confirmedBirthday, confirmedSexId, parState);
                }
                break;
            case R.id.tv_sex_cancel:
                dialog.cancel();
                break;
            case R.id.tv_sex_ok:
                // Any id other than "0" is shown as girl. confirmedSexId is set only here, so
                // cancelling keeps the last confirmed sex for submission.
                if (sexId.equals("0")) {
                    sexView.setText(R.string.boy);
                } else {
                    sexView.setText(R.string.girl);
                }
                confirmedSexId = sexId;
                dialog.cancel();
                System.out.println("输出001 = sexID = " + sexId);
                break;
            case R.id.tv_birthday_cancel:
                dialog.cancel();
                break;
            case R.id.tv_birthday_ok:
                // An invalid date shows a toast and returns before dialog.cancel, so the date
                // dialog stays open for another pick.
                if (DateUtils.isValidDate(birthdayValue)) {
                    birthdayView.setText(birthdayValue);
                    confirmedBirthday = birthdayValue;
                } else {
                    Toast.makeText(this, getString(R.string.birthday_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.cancel();
                break;
            case R.id.tv_height_cancel:
                dialog.cancel();
                break;
            case R.id.tv_height_ok:
                // Only the label is rendered in the active unit: centimeters as stored, or inches
                // through EcgUtil.cmToInchText. heightValue itself is left as it is.
                if (deviceSettings.isMetric()) {
                    heightView.setText(heightValue + getString(R.string.centimeter));
                } else {
                    heightView.setText(EcgUtil.cmToInchText(heightValue) + getString(R.string.unit_in));
                }
                dialog.cancel();
                System.out.println("输出001 = heightValue = " + heightValue);
                break;
            case R.id.tv_weight_cancel:
                dialog.cancel();
                break;
            case R.id.tv_weight_ok:
                // Same as height: kilograms as stored, or pounds through EcgUtil.kgToLbText, with
                // weightValue unchanged.
                if (deviceSettings.isMetric()) {
                    weightView.setText(weightValue + getString(R.string.kg));
                } else {
                    weightView.setText(EcgUtil.kgToLbText(weightValue, this) + getString(R.string.unit_lb));
                }
                System.out.println("输出001 = weightValue = " + weightValue);
                dialog.cancel();
                break;
            case R.id.tv_nick_name_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_nick_name_ok:
                // The input is trimmed first. A blank result keeps the dialog open with a toast,
                // and nickName keeps its previous value.
                if (!TextUtils.isEmpty(nickNameInput.getText().toString()
                        .trim())) {
                    nickName = nickNameInput.getText().toString().trim();
                    nameView.setText(nickName);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, R.string.nick_name_not_bull, Toast.LENGTH_SHORT).show();
                }
                System.out.println("输出001 = nickName = " + nickName);
                break;
            case R.id.tv_par_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_par_ok:
                // Maps the wheel's centered text back to its label position. For example, text
                // equal to the label at position 3 makes parState "3", and text that matches no
                // label gives "2".
                parState = findParStateIndex(parStateLabels,
                        (String) parWheel.getCenterItem());
                parView.setText((String) parWheel.getCenterItem());
                System.out.println("输出001 = par_state = " + parState);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Builds the sex chooser. The two images act as a toggle that writes sexId directly, and OK
     * and Cancel are handled in onClick.
     */
    private void showSexDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_sex, null);
        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        // The position and size edited on lp take effect only when onWindowAttributesChanged is
        // called just before show.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        // x 0, y equal to the display height, full width and wrap-content height: the same
        // placement used by the height, weight, birthday and birthday dialogs.
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度
        sexCancelView = (TextView) layout.findViewById(R.id.tv_sex_cancel);
        sexOkView = (TextView) layout.findViewById(R.id.tv_sex_ok);
        final ImageView boy = (ImageView) layout
                .findViewById(R.id.iv_boy_dialog);
        final ImageView girl = (ImageView) layout
                .findViewById(R.id.iv_girl_dialog);
        // 判断当前的状态
        if (TextUtils.isEmpty(sexId)) {
            // With no sex chosen yet, the girl image starts highlighted and sexId becomes "1", so
            // pressing OK without a tap confirms "1".
            boy.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
            girl.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
            sexId = "1";
        } else {
            // A stored "0" or "1" restores the matching highlight; any other value leaves both
            // images at their layout defaults and sexId unchanged.
            if (sexId.equals("0")) {
                boy.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
                girl.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
                sexId = "0";
            } else if (sexId.equals("1")) {
                boy.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
                girl.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
                sexId = "1";
            }
        }
        // Taps change sexId at once, before OK. Cancel does not restore it, so the next time the
        // dialog opens it shows the tapped choice even though confirmedSexId still holds the old
        // one.
        boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boy.setBackgroundResource(R.drawable.my_icon_sex_nan_on);
                girl.setBackgroundResource(R.drawable.my_icon_sex_nv_off);
                sexId = "0";
            }
        });
        // 女
        girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boy.setBackgroundResource(R.drawable.my_icon_sex_nan_off);
                girl.setBackgroundResource(R.drawable.my_icon_sex_nv_on);
                sexId = "1";
            }
        });
        sexCancelView.setOnClickListener(this);
        sexOkView.setOnClickListener(this);
        // Outside touches cancel the dialog just as the Cancel view does.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Opens a DatePicker seeded from the confirmed birthday, or from a fixed default before any is
     * confirmed. A listener keeps birthdayValue in step with every change, and the OK case in
     * onClick validates and confirms it.
     */
    private void showBirthdayDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_birthday, null);
        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度
        TextView birthdayCancelView = (TextView) layout
                .findViewById(R.id.tv_birthday_cancel);
        TextView birthdayOkView = (TextView) layout
                .findViewById(R.id.tv_birthday_ok);
        DatePicker birthdayPicker = (DatePicker) layout
                .findViewById(R.id.dp_birthday);

        // 给生日一个默认值；已确定过生日时从它开始
        birthdayValue = TextUtils.isEmpty(confirmedBirthday) ? "1993-10-07" : confirmedBirthday;
        if (!TextUtils.isEmpty(birthdayValue)) {
            // Dashed input is split into year, month and day, then rebuilt without leading zeros
            // (a part such as "03" becomes "3"), the same form the change listener writes.
            if (birthdayValue.contains("-")) {
                birthYear = Integer.parseInt(birthdayValue.split("-")[0]);
                birthMonth = Integer.parseInt(birthdayValue.split("-")[1]);
                birthDay = Integer.parseInt(birthdayValue.split("-")[2]);
                birthdayValue = birthYear + "-" + birthMonth + "-"
                        + birthDay;
                // DatePicker months are zero-based, so the one-based month is lowered by one here
                // and raised by one in the listener.
                birthdayPicker.init(birthYear, birthMonth - 1, birthDay,
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker datePicker,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                birthYear = year;
                                birthMonth = monthOfYear + 1;
                                birthDay = dayOfMonth;
                                birthdayValue = birthYear + "-"
                                        + birthMonth + "-" + birthDay;
                            }
                        });
            } else {
                birthYear = Integer.parseInt(birthdayValue.split(".")[0]);
                birthMonth = Integer.parseInt(birthdayValue.split(".")[1]);
                birthDay = Integer.parseInt(birthdayValue.split(".")[2]);

                birthdayValue = birthYear + "-" + birthMonth + "-"
                        + birthDay;
                birthdayPicker.init(birthYear, birthMonth - 1, birthDay,
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker datePicker,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                birthYear = year;
                                birthMonth = monthOfYear + 1;
                                birthDay = dayOfMonth;
                                birthdayValue = birthYear + "-"
                                        + birthMonth + "-" + birthDay;
                            }
                        });
            }
        } else {
            birthdayValue = DateUtils.getCurrentDate();
        }

        // 取消选择
        birthdayCancelView.setOnClickListener(this);
        // Cancel only closes the dialog; confirmedBirthday is never touched, although
        // birthdayValue keeps whatever the picker last set.
        birthdayOkView.setOnClickListener(this);
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Fills a picker with whole-number weights in the active unit and preselects the current
     * weight. Selections write weightValue immediately, before OK is pressed.
     */
    private void showWeightDialog() {
        System.out.println("公制问题222 = " + deviceSettings.isMetric());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_weight, null);
        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度
        TextView weightCancelView = (TextView) layout
                .findViewById(R.id.tv_weight_cancel);
        TextView weightOkView = (TextView) layout
                .findViewById(R.id.tv_weight_ok);
        PickerView weightPicker = (PickerView) layout
                .findViewById(R.id.pv_weight);
        TextView weightDialogUnit = (TextView) layout.findViewById(R.id.tv_weigh_unit_dialog);
        weightCancelView.setOnClickListener(this);
        weightOkView.setOnClickListener(this);
        List<String> weightList = new ArrayList<>();
        // The metric list holds "20" through "250", so a weight maps to index weight minus 20. For
        // example, "72" selects index 52.
        if (deviceSettings.isMetric()) {
            weightDialogUnit.setText(getString(R.string.kg));
            for (int i = 20; i < 251; i++) {
                weightList.add(i + "");
            }
            if (!TextUtils.isEmpty(weightValue)) {
                if (Integer.valueOf(weightValue) >= 20 && Integer.valueOf(weightValue) <= 250) {
                    weightPicker.setData(weightList, (int) Float.parseFloat(weightValue) - 20);
                } else {
                    // An out-of-range or empty weight falls back to index 45, which is the label
                    // "65", and weightValue is set to that same "65".
                    weightPicker.setData(weightList, 45);
                    weightValue = 45 + 20 + "";
                }
            } else {
                weightPicker.setData(weightList, 45);
                weightValue = 45 + 20 + "";
            }
            weightPicker
                    .setOnSelectListener(new PickerView.OnSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            weightValue = text;
                        }
                    });
        } else {
            // The imperial list holds "44" through "552". The current value is converted with
            // EcgUtil.kgToLb and offset by 44 to find its index.
            weightDialogUnit.setText(getString(R.string.unit_lb));
            //公制 20    - 250  对应的 英制  44 - 552
            for (int i = 44; i < 553; i++) {
                weightList.add(i + "");
            }
            System.out.println("公制 weightValue2= " + weightValue);
            if (!TextUtils.isEmpty(weightValue)) {
                if (EcgUtil.kgToLb(weightValue, this) >= 44 && EcgUtil.kgToLb(weightValue, this) <= 552) {
                    weightPicker.setData(weightList, EcgUtil.kgToLb(weightValue, this) - 44);
                } else {
                    // This fallback selects index 99, which is the label "143", and sets
                    // weightValue to "65".
                    weightPicker.setData(weightList, 99);
                    weightValue = "65";
                }
            } else {
                weightPicker.setData(weightList, 99);
                weightValue = "65";
            }
            // 选中的磅数换算成公斤保存
            weightPicker
                    .setOnSelectListener(new PickerView.OnSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            // Each pound selection is stored twice: a converted weight in
                            // deviceSettings, and weightValue through EcgUtil.lbTextToKg.
                            // weightValue later feeds the label and the submit.
                            deviceSettings.setConvertedWeight(EcgUtil.lbToKg(Integer.valueOf(text)));
                            weightValue = EcgUtil.lbTextToKg(text);
                            System.out.println("公制问题 = " + weightValue);
                        }
                    });
        }
        // Applies the placement edited on lp; outside touches cancel the dialog.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 提交用户数据
     */
    private void submitProfile(final String userId, final String nickName,
                               final String height, final String weight, final String birthday,
                               final String sexId, final String parState) {
        // Each level from "0" to "4" picks fixed calibration pressures, which are sent in the body
        // and saved to deviceSettings together with the level before the request goes out. For
        // example, "3" gives 140 and 80. Any other string leaves sys and dia empty and saves
        // nothing.
        String bodyJson = "";
        String sys = "";
        String dia = "";
        if (parState.equals("0")) {
            sys = String.valueOf(90);
            dia = String.valueOf(55);
            deviceSettings.setSystolic(90);
            deviceSettings.setDiastolic(55);
            deviceSettings.setBloodPressureLevel(0);
        } else if (parState.equals("1")) {
            sys = String.valueOf(100);
            dia = String.valueOf(65);
            deviceSettings.setSystolic(100);
            deviceSettings.setDiastolic(65);
            deviceSettings.setBloodPressureLevel(1);
        } else if (parState.equals("2")) {
            sys = String.valueOf(120);
            dia = String.valueOf(70);
            deviceSettings.setSystolic(120);
            deviceSettings.setDiastolic(70);
            deviceSettings.setBloodPressureLevel(2);
        } else if (parState.equals("3")) {
            sys = String.valueOf(140);
            dia = String.valueOf(80);
            deviceSettings.setSystolic(140);
            deviceSettings.setDiastolic(80);
            deviceSettings.setBloodPressureLevel(3);
        } else if (parState.equals("4")) {
            sys = String.valueOf(160);
            dia = String.valueOf(90);
            deviceSettings.setSystolic(160);
            deviceSettings.setDiastolic(90);
            deviceSettings.setBloodPressureLevel(4);
        }
        // Only the nickname passes through JSONObject.quote, which adds the surrounding quotes and
        // escapes characters such as quotes and backslashes. The other values are placed between
        // literal quotes as they are, and c_calibration_heart is always sent empty.
        bodyJson = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\""
                + userId
                + "\",c_name:"
                + JSONObject.quote(nickName)
                + ",c_height:\""
                + height
                + "\",c_weight:\""
                + weight
                + "\",c_birthday:\""
                + birthday
                + "\",c_sex:\""
                + sexId
                + "\",c_blood_pressure_level:\""
                + parState
                + "\",c_calibration_heart:\"\",c_calibration_systolic:\""
                + sys + "\",c_calibration_diastolic:\"" + dia
                + "\"}}";
        // If parsing fails, the exception is only printed and requestJson keeps its previous
        // value, which is null on the first submit.
        try {
            requestJson = new JSONObject(bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Upload callback. A result of "1" stores the profile and leaves the screen. Any other
        // result, or a network error, only shows a toast, so the user can press Complete again.
        BaseRequest baseRequest = new BaseRequest(
                context, BaseRequest.successListener,
                BaseRequest.errorListener) {
            @Override
            public void onSuccessResponse(JSONObject response) {
                String result = response.optString("result");
                if ("1".equals(result)) {
                    // 保存信息到本地
                    PrefsUtil.putString(context, "username", nickName);
                    PrefsUtil.putString(context, "birthday", birthday);
                    PrefsUtil.putString(context, "height", height);
                    PrefsUtil.putString(context, "weight", weight);
                    PrefsUtil.putString(context, "sex", sexId);
                    // Height and weight are written to deviceSettings only when they are non-empty
                    // and not "0", parsed as whole numbers by Integer.valueOf.
                    if (height != null && !height.equals("")
                            && !height.equals("0")) {
                        deviceSettings.setHeight(Integer
                                .valueOf(height));
                    }
                    if (weight != null && !weight.equals("")
                            && !weight.equals("0")) {
                        deviceSettings.setWeight(
                                Integer.valueOf(weight));
                    }
                    // 按血压等级写入收缩压和舒张压
                    if (Integer.valueOf(parState) == 0) {
                        deviceSettings.setSystolic(90);
                        deviceSettings.setDiastolic(55);
                    } else if (Integer.valueOf(parState) == 1) {
                        deviceSettings.setSystolic(100);
                        deviceSettings.setDiastolic(65);
                    } else if (Integer.valueOf(parState) == 3) {
                        deviceSettings.setSystolic(140);
                        deviceSettings.setDiastolic(80);
                    } else if (Integer.valueOf(parState) == 4) {
                        deviceSettings.setSystolic(160);
                        deviceSettings.setDiastolic(90);
                    } else {
                        // Level "2" also reaches this default branch. Any unlisted level is stored
                        // as 120 and 70, the same pair submitProfile already wrote for level "2".
                        deviceSettings.setSystolic(120);
                        deviceSettings.setDiastolic(70);
                    }
                    // "1" is the value readIntentExtras can take from INTENT_TYPE.
                    if (pageType.equals("1")) {
                        deviceSettings.setThirdPartyLogin(true);
                    }
                    // Starts HomeActivity and finishes this activity, so returning from home does
                    // not come back to the profile form.
                    Intent intent = new Intent(ProfileInitActivity.this,
                            HomeActivity.class);
                    ProfileInitActivity.this.startActivity(intent);
                    ProfileInitActivity.this.finish();
                    Toast.makeText(context, R.string.info_entry_success,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.change_defeat,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(NetworkError error) {
                // A network failure leaves every field and confirmed value intact for a retry.
                Toast.makeText(context, R.string.net_worse_try_again,
                        Toast.LENGTH_SHORT).show();
            }
        };
        //引用sender类
        RequestSender.sendBody(context, WatchUtils.baseUrl, bodyJson, requestJson,
                baseRequest);
    }

    /**
     * Works like showWeightDialog, but for height. The list is centimeters "70" through "250", or
     * inches "28" through "100", and the preselected index is the value minus the list's first
     * entry.
     */
    private void showHeightDialog() {
        System.out.println("公制问题111 = " + deviceSettings.isMetric());
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_height, null);
        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度
        TextView heightCancelView = (TextView) layout
                .findViewById(R.id.tv_height_cancel);
        TextView heightOkView = (TextView) layout.findViewById(R.id.tv_height_ok);
        PickerView heightPicker = (PickerView) layout
                .findViewById(R.id.pv_height);
        TextView heightUnit = (TextView) layout.findViewById(R.id.tv_height_unit_dialog);
        List<String> heightList = new ArrayList<>();
        heightCancelView.setOnClickListener(this);
        heightOkView.setOnClickListener(this);
        if (deviceSettings.isMetric()) {
            heightUnit.setText(getString(R.string.centimeter));
            // 身高
            //公制  70 - 250 对应的英制  28 - 100
            for (int i = 70; i < 251; i++) {
                heightList.add(i + "");
            }
            if (!TextUtils.isEmpty(heightValue)) {
                // Only heights strictly between 70 and 250 keep their place. Any other value,
                // including 70 and 250 themselves, resets heightValue to "170" at index 100, which
                // is the label "170".
                if (Integer.valueOf(heightValue) <= 70 || Integer.valueOf(heightValue) >= 250) {
                    heightValue = "170";
                    heightPicker.setData(heightList, 100);
                    System.out.println("个人信息 身高 = heightValue = " + heightValue);

                } else {
                    heightPicker.setData(heightList, (int) Float.parseFloat(heightValue) - 70);
                }
            } else {
                heightValue = "170";
                heightPicker.setData(heightList, 100);
                System.out.println("个人信息 身高 = heightValue = " + heightValue);
            }
            heightPicker
                    .setOnSelectListener(new PickerView.OnSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            heightValue = text;
                        }
                    });
        } else {
            heightUnit.setText(getString(R.string.unit_in));
            //公制  70 - 250 对应的英制  28 - 100
            for (int i = 28; i < 101; i++) {
                heightList.add(i + "");
            }
            if (!TextUtils.isEmpty(heightValue)) {
                // The stored value is converted with EcgUtil.cmToInch. Inside 28 to 100 it selects
                // index inches minus 28; for example, 70 inches selects index 42.
                if (EcgUtil.cmToInch(heightValue) >= 28 && EcgUtil.cmToInch(heightValue) <= 100) {
                    heightPicker.setData(heightList, EcgUtil.cmToInch(heightValue) - 28);
                } else {
                    heightValue = "170";
                    // This fallback sets heightValue to "170" and selects index 40, which is the
                    // label "68".
                    heightPicker.setData(heightList, 40);
                    System.out.println("个人信息 身高 = heightValue = " + heightValue);
                }
            } else {
                heightValue = "170";
                heightPicker.setData(heightList, 40);
                System.out.println("个人信息 身高 = heightValue = " + heightValue);
            }
            // 选中的英寸换算成厘米保存
            heightPicker
                    .setOnSelectListener(new PickerView.OnSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            // Each inch selection is converted with EcgUtil.inchToCm before it is
                            // stored; the OK case renders it back with cmToInchText.
                            heightValue = EcgUtil.inchToCm(text);
                            System.out.println("公制问题 = " + heightValue);
                        }
                    });
        }
        // Applies the placement edited on lp and allows outside touches to cancel.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens a text dialog prefilled with the current nickname. Unlike the picker dialogs, it
     * applies no window attributes and no outside-touch setting.
     */
    private void showNickNameDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_nickname, null);
        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度
        nickNameCancelView = (TextView) layout
                .findViewById(R.id.tv_nick_name_cancel);
        nickNameOkView = (TextView) layout.findViewById(R.id.tv_nick_name_ok);
        nickNameCancelView.setOnClickListener(this);
        nickNameOkView.setOnClickListener(this);
        nickNameInput = (EditText) layout.findViewById(R.id.et_nick_name);
        // A null nickName gives empty text in the TextView, so the first opening without an intent
        // name shows a blank field.
        nickNameInput.setText(nickName);
        dialog.show();
    }

    // 返回选中文字对应的等级下标，找不到时默认为 2
    private String findParStateIndex(int[] parStateArray, String centerItem) {
        // Compares against the resolved label strings, which are the same strings showParDialog
        // puts on the wheel, so a match depends only on this array's order and texts.
        for (int i = 0; i < parStateArray.length; i++) {
            String text = getString(parStateArray[i]);
            if (!centerItem.equals(text)) {
                continue;
            }
            return String.valueOf(i);
        }
        return String.valueOf(2);
    }

    /**
     * Fills the wheel with the labels in parStateLabels order, so findParStateIndex can map the
     * centered text back to a level. No item is preselected from the current parState.
     */
    private void showParDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_par, null);
        dialog = new Dialog(context, R.style.shareStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度
        parCancelView = (TextView) layout.findViewById(R.id.tv_par_cancel);
        parOkView = (TextView) layout.findViewById(R.id.tv_par_ok);
        parCancelView.setOnClickListener(this);
        parOkView.setOnClickListener(this);
        parWheel = (WheelView) layout.findViewById(R.id.wheel);
        for (int stateLabel : parStateLabels) {
            parWheel.addItem(getString(stateLabel));
        }
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops, asks the application to cancel pending requests under this
        // activity's TAG, if an application instance exists.
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super.onKeyDown, where Activity
        // begins its back handling, so pressing back does not close this screen.
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 切换单位，UI设置
    void switchUnit(boolean isMetric) {
        // Saves the flag in deviceSettings, which the dialogs and OK cases read, and saves unit
        // type 1 or 0 in healthSettings. It then restyles the toggles and redraws height and
        // weight from their stored values in the new unit.
        deviceSettings.setMetric(isMetric);
        if (isMetric) {
            healthSettings.setUnitType(1);
            setUnitStyle(metricUnitView, imperialUnitView, 1);
            // Labels are rewritten only when a value exists. For example, heightValue "170" shows
            // as 170 followed by the centimeter string in metric, or as its cmToInchText form
            // followed by the inch string in imperial.
            if (!TextUtils.isEmpty(heightValue)) {
                heightView.setText(heightValue + getString(R.string.centimeter));
            }
            if (!TextUtils.isEmpty(weightValue)) {
                weightView.setText(weightValue + getString(R.string.kg));
            }
        } else {
            healthSettings.setUnitType(0);
            setUnitStyle(metricUnitView, imperialUnitView, 0);
            if (!TextUtils.isEmpty(heightValue)) {
                heightView.setText(EcgUtil.cmToInchText(heightValue) + getString(R.string.unit_in));
            }
            if (!TextUtils.isEmpty(weightValue)) {
                weightView.setText(EcgUtil.kgToLbText(weightValue, this) + getString(R.string.unit_lb));
            }
        }
    }

    void setUnitStyle(TextView leftView, TextView rightView, int position) {
        // Position 1 gives the left view the selected background and the right view the unselected
        // one. Any other position swaps both the backgrounds and the text colors.
        if (position == 1) {
            leftView.setBackgroundResource(R.drawable.my_unit_left_on);
            leftView.setTextColor(getResources().getColor(R.color.my_unit_color_off));
            rightView.setBackgroundResource(R.drawable.my_unit_right_off);
            rightView.setTextColor(getResources().getColor(R.color.my_unit_color_on));
        } else {
            leftView.setBackgroundResource(R.drawable.my_unit_left_off);
            leftView.setTextColor(getResources().getColor(R.color.my_unit_color_on));
            rightView.setBackgroundResource(R.drawable.my_unit_right_on);
            rightView.setTextColor(getResources().getColor(R.color.my_unit_color_off));
        }
    }
}
