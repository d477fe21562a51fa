/*
 * Shows the bracelet's notification settings: one switch per messaging app or call alert, plus
 * four reminder switches for medication, meetings, sitting and water. App switches are read from
 * and written to UserSettings. Reminder switches are stored as 1/0 ints in a separate PrefStore.
 * When the BLE service is bound, each reminder change is also sent to the device as a command
 * built from that reminder's stored schedule. onCreate binds BleService, finds the views, restores
 * the switch states and then shows the layout sections that match the stored notice type;
 * onDestroy releases the bind.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.reminde.DurgNoticeActivity;
import com.melrenia.yxdwatch.reminde.MeetingActivity;
import com.melrenia.yxdwatch.reminde.SitANoticetivity;
import com.melrenia.yxdwatch.reminde.WaterNoticeActivity;
import com.melrenia.yxdwatch.service.BleService;
import com.melrenia.yxdwatch.service.CommandBuilder;

import app.store.UserSettings;

import app.util.AppManager;
import app.util.PrefStore;
import util.PrefsUtil;

/**
 * 提醒提示
 */
public class BraceletNoticeActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "BraceletNoticeActivity";
    /**
     * Holds the four reminder flags as 1 for on and 0 for off, together with each reminder's
     * schedule values that are read back whenever a command is built.
     */
    private PrefStore noticePrefs = null;
    /**
     * Source and sink for the per-app notification switches, and for the notice type that decides
     * which layout sections are shown.
     */
    private UserSettings settings;
    private AppManager appManager;
    private Context context;
    private SwitchCompat qqSwitch, wechatSwitch, smsSwitch, whatsappSwitch, skypeSwitch, facebookSwitch, linkedinSwitch, twitterSwitch, viberSwitch, lineSwitch, gmailSwitch, outlookSwitch, instagramSwitch, snapchatSwitch, iosMailSwitch, zaloSwitch, telegramSwitch, youtubeSwitch, kakaoTalkSwitch, vkSwitch, okSwitch, icqSwitch, callSwitch, drugSwitch, meetingSwitch, sitSwitch, waterSwitch;
    private Intent serviceIntent;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; every device
     * write checks it first, so a toggle made while it is null is only saved locally.
     */
    private BleService bleService;
    private TextView titleView;
    /**
     * Sections shown or hidden by refreshLayoutVisibility according to the notice type.
     */
    private LinearLayout typeOneLayout, typeThreeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_notice);
        noticePrefs = new PrefStore(this.getApplicationContext(), "ntf_usp");
        settings = new UserSettings(this);
        context = this;
        appManager = AppManager.getInstance();
        // Registers this screen with the shared AppManager; the back arrow later hands it to
        // removeActivity instead of calling finish.
        appManager.addActivity(this);
        serviceIntent = new Intent(context, BleService.class);
        // Binding is asynchronous, so bleService is still null for the rest of onCreate;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Read with an empty string as the default when the key has never been stored.
        isOpenQQ = PrefsUtil.getString(context, "isOpenQQ", "");
        isOpenWechat = PrefsUtil.getString(context, "isOpenWechat", "");
        isOpenSms = PrefsUtil.getString(context, "isOpenSms", "");
        // The order matters: switches must be found before their states are restored, and both
        // layout sections must be found before their visibility is set.
        initViews();
        initSwitchStates();
        refreshLayoutVisibility();
    }

    /**
     * Caches every switch by id; only the reminder labels, the phone label and the back arrow get
     * click listeners, while switch changes are handled in onCheckedChanged.
     */
    private void initViews() {
        qqSwitch = (SwitchCompat) findViewById(R.id.sb_notice_qq);
        wechatSwitch = (SwitchCompat) findViewById(R.id.sb_notice_wechat);
        smsSwitch = (SwitchCompat) findViewById(R.id.sb_notice_sms);
        whatsappSwitch = (SwitchCompat) findViewById(R.id.sb_notice_whatsapp);
        skypeSwitch = (SwitchCompat) findViewById(R.id.sb_notice_skype);
        facebookSwitch = (SwitchCompat) findViewById(R.id.sb_notice_facebook);
        linkedinSwitch = (SwitchCompat) findViewById(R.id.sb_notice_linkedin);
        twitterSwitch = (SwitchCompat) findViewById(R.id.sb_notice_twitter);
        viberSwitch = (SwitchCompat) findViewById(R.id.sb_notice_viber);
        lineSwitch = (SwitchCompat) findViewById(R.id.sb_notice_line);
        gmailSwitch = (SwitchCompat) findViewById(R.id.sb_notice_gmail);
        outlookSwitch = (SwitchCompat) findViewById(R.id.sb_notice_outlook);
        instagramSwitch = (SwitchCompat) findViewById(R.id.sb_notice_instagrem);
        snapchatSwitch = (SwitchCompat) findViewById(R.id.sb_notice_snapchat);
        iosMailSwitch = (SwitchCompat) findViewById(R.id.sb_notice_iosmail);
        zaloSwitch = (SwitchCompat) findViewById(R.id.sb_notice_zalo);
        telegramSwitch = (SwitchCompat) findViewById(R.id.sb_notice_telegram);
        youtubeSwitch = (SwitchCompat) findViewById(R.id.sb_notice_youtube);
        kakaoTalkSwitch = (SwitchCompat) findViewById(R.id.sb_notice_kakao_talk);
        vkSwitch = (SwitchCompat) findViewById(R.id.sb_notice_vk);
        okSwitch = (SwitchCompat) findViewById(R.id.sb_notice_ok);
        icqSwitch = (SwitchCompat) findViewById(R.id.sb_notice_icq);
        callSwitch = (SwitchCompat) findViewById(R.id.sb_notice_call);
        drugSwitch = (SwitchCompat) findViewById(R.id.sb_notice_drug);
        meetingSwitch = (SwitchCompat) findViewById(R.id.sb_notice_meeting);
        sitSwitch = (SwitchCompat) findViewById(R.id.sb_notice_sit);
        waterSwitch = (SwitchCompat) findViewById(R.id.sb_notice_weater);
        findViewById(R.id.notice_text_phone).setOnClickListener(this);
        findViewById(R.id.notice_text_drug).setOnClickListener(this);
        findViewById(R.id.notice_text_meeting).setOnClickListener(this);
        findViewById(R.id.notice_text_sit).setOnClickListener(this);
        findViewById(R.id.notice_text_water).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.notices_set));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        typeOneLayout = (LinearLayout) findViewById(R.id.notiface_lin_type1);
        typeThreeLayout = (LinearLayout) findViewById(R.id.notiface_lin_type3);
    }

    /**
     * Restores each switch from storage before attaching this activity as its listener; since
     * setChecked fires any attached listener, reversing the order would re-save every value and
     * send reminder commands to the device just from opening the screen.
     */
    private void initSwitchStates() {
        qqSwitch.setChecked(settings.isQqEnabled());
        wechatSwitch.setChecked(settings.isWechatEnabled());
        skypeSwitch.setChecked(settings.isSkypeEnabled());
        facebookSwitch.setChecked(settings.isFacebookEnabled());
        callSwitch.setChecked(settings.isCallEnabled());
        whatsappSwitch.setChecked(settings.isWhatsappEnabled());
        smsSwitch.setChecked(settings.isSmsEnabled());
        linkedinSwitch.setChecked(settings.isLinkedinEnabled());
        twitterSwitch.setChecked(settings.isTwitterEnabled());
        viberSwitch.setChecked(settings.isViberEnabled());
        lineSwitch.setChecked(settings.isLineEnabled());
        gmailSwitch.setChecked(settings.isGmailEnabled());
        outlookSwitch.setChecked(settings.isOutlookEnabled());
        instagramSwitch.setChecked(settings.isInstagramEnabled());
        snapchatSwitch.setChecked(settings.isSnapchatEnabled());
        iosMailSwitch.setChecked(settings.isIosMailEnabled());
        zaloSwitch.setChecked(settings.isZaloEnabled());
        telegramSwitch.setChecked(settings.isTelegramEnabled());
        youtubeSwitch.setChecked(settings.isYoutubeEnabled());
        kakaoTalkSwitch.setChecked(settings.isKakaoTalkEnabled());
        vkSwitch.setChecked(settings.isVkEnabled());
        okSwitch.setChecked(settings.isOkEnabled());
        icqSwitch.setChecked(settings.isIcqEnabled());
        // A reminder counts as on only when its stored int is exactly 1; a missing key reads as 0,
        // so the switch starts off. These literal keys must stay equal to the KEY_ constant values
        // that onCheckedChanged uses for sitting and water.
        drugSwitch.setChecked(noticePrefs.getInt("medical", 0) == 1);
        meetingSwitch.setChecked(noticePrefs.getInt("meeting", 0) == 1);
        sitSwitch.setChecked(noticePrefs.getInt("long_sit", 0) == 1);
        waterSwitch.setChecked(noticePrefs.getInt("drinking", 0) == 1);
        qqSwitch.setOnCheckedChangeListener(this);
        wechatSwitch.setOnCheckedChangeListener(this);
        smsSwitch.setOnCheckedChangeListener(this);
        whatsappSwitch.setOnCheckedChangeListener(this);
        skypeSwitch.setOnCheckedChangeListener(this);
        facebookSwitch.setOnCheckedChangeListener(this);
        linkedinSwitch.setOnCheckedChangeListener(this);
        twitterSwitch.setOnCheckedChangeListener(this);
        viberSwitch.setOnCheckedChangeListener(this);
        lineSwitch.setOnCheckedChangeListener(this);
        gmailSwitch.setOnCheckedChangeListener(this);
        outlookSwitch.setOnCheckedChangeListener(this);
        instagramSwitch.setOnCheckedChangeListener(this);
        snapchatSwitch.setOnCheckedChangeListener(this);
        iosMailSwitch.setOnCheckedChangeListener(this);
        zaloSwitch.setOnCheckedChangeListener(this);
        telegramSwitch.setOnCheckedChangeListener(this);
        youtubeSwitch.setOnCheckedChangeListener(this);
        kakaoTalkSwitch.setOnCheckedChangeListener(this);
        vkSwitch.setOnCheckedChangeListener(this);
        okSwitch.setOnCheckedChangeListener(this);
        icqSwitch.setOnCheckedChangeListener(this);
        callSwitch.setOnCheckedChangeListener(this);
        drugSwitch.setOnCheckedChangeListener(this);
        meetingSwitch.setOnCheckedChangeListener(this);
        sitSwitch.setOnCheckedChangeListener(this);
        waterSwitch.setOnCheckedChangeListener(this);
    }

    // 刷新显示
    void refreshLayoutVisibility() {
        typeOneLayout.setVisibility(View.GONE);
        typeThreeLayout.setVisibility(View.GONE);
        if (settings.getNoticeType() == 1) {
            typeOneLayout.setVisibility(View.VISIBLE);
        } else if (settings.getNoticeType() == 2) {
            typeOneLayout.setVisibility(View.VISIBLE);
        } else if (settings.getNoticeType() == 3) {
            typeOneLayout.setVisibility(View.VISIBLE);
            typeThreeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each reminder label opens its own editing screen through an explicit intent; the back arrow
     * hands this activity to AppManager.removeActivity, and any other id, the phone label
     * included, falls to the default branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.public_head_back:
                appManager.removeActivity(this);
                break;
            case R.id.notice_text_drug:
                intent.setClass(context, DurgNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.notice_text_meeting:
                intent.setClass(context, MeetingActivity.class);
                startActivity(intent);
                break;
            case R.id.notice_text_sit:
                intent.setClass(context, SitANoticetivity.class);
                startActivity(intent);
                break;
            case R.id.notice_text_water:
                intent.setClass(context, WaterNoticeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Runs for every switch registered in initSwitchStates. App switches only update UserSettings.
     * Reminder switches store their flag first and then, if the service is bound, rebuild the
     * whole reminder command from stored values, so the command carries the new flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (bleService != null) {
            BleService.getConnectionState();
        }
        switch (buttonView.getId()) {
            case R.id.sb_notice_qq:
                settings.setQqEnabled(isChecked);
                break;
            case R.id.sb_notice_sms:
                settings.setSmsEnabled(isChecked);
                break;
            case R.id.sb_notice_wechat:
                settings.setWechatEnabled(isChecked);
                break;
            case R.id.sb_notice_linkedin:
                settings.setLinkedinEnabled(isChecked);
                break;
            case R.id.sb_notice_skype:
                settings.setSkypeEnabled(isChecked);
                break;
            case R.id.sb_notice_facebook:
                settings.setFacebookEnabled(isChecked);
                break;
            case R.id.sb_notice_twitter:
                settings.setTwitterEnabled(isChecked);
                break;
            case R.id.sb_notice_whatsapp:
                settings.setWhatsappEnabled(isChecked);
                break;
            case R.id.sb_notice_viber:
                settings.setViberEnabled(isChecked);
                break;
            case R.id.sb_notice_line:
                settings.setLineEnabled(isChecked);
                break;
            case R.id.sb_notice_gmail:
                settings.setGmailEnabled(isChecked);
                break;
            case R.id.sb_notice_outlook:
                settings.setOutlookEnabled(isChecked);
                break;
            case R.id.sb_notice_instagrem:
                settings.setInstagramEnabled(isChecked);
                break;
            case R.id.sb_notice_snapchat:
                settings.setSnapchatEnabled(isChecked);
                break;
            case R.id.sb_notice_iosmail:
                settings.setIosMailEnabled(isChecked);
                break;
            case R.id.sb_notice_zalo:
                settings.setZaloEnabled(isChecked);
                break;
            case R.id.sb_notice_telegram:
                settings.setTelegramEnabled(isChecked);
                break;
            case R.id.sb_notice_youtube:
                settings.setYoutubeEnabled(isChecked);
                break;
            case R.id.sb_notice_kakao_talk:
                settings.setKakaoTalkEnabled(isChecked);
                break;
            case R.id.sb_notice_vk:
                settings.setVkEnabled(isChecked);
                break;
            case R.id.sb_notice_ok:
                settings.setOkEnabled(isChecked);
                break;
            case R.id.sb_notice_icq:
                settings.setIcqEnabled(isChecked);
                break;
            case R.id.sb_notice_call:
                settings.setCallEnabled(isChecked);
                break;
            case R.id.sb_notice_drug:
                // The flag is written before the command is built because the last argument
                // re-reads it from noticePrefs. With no stored schedule, turning this on sends
                // buildMedicalCommand(8, 0, 20, 0, 1, 1).
                noticePrefs.putInt("medical", isChecked ? 1 : 0);
                // Without a bound service the change is only saved; unlike the sitting and water
                // switches, no toast is shown here.
                if (bleService != null) {
                    bleService.writeData(CommandBuilder.buildMedicalCommand(noticePrefs.getInt("medical_starth", 8), noticePrefs.getInt("medical_startm", 0), noticePrefs.getInt("medical_endh", 20), noticePrefs.getInt("medical_endm", 0), noticePrefs.getInt("medical_period", 1), noticePrefs.getInt("medical", 0)));
                }
                break;
            case R.id.sb_notice_meeting:
                // When no meeting has been stored, the defaults are year 16, month 1, day 1 and
                // 12:00, so turning the switch on sends buildMeetingCommand(16, 1, 1, 12, 0, 1).
                noticePrefs.putInt("meeting", isChecked ? 1 : 0);
                if (bleService != null) {
                    bleService.writeData(CommandBuilder.buildMeetingCommand(noticePrefs.getInt("year", 16), noticePrefs.getInt("mon", 1), noticePrefs.getInt("day", 1), noticePrefs.getInt("hour", 12), noticePrefs.getInt("min", 0), noticePrefs.getInt("meeting", 0)));
                }
                break;
            case R.id.sb_notice_sit:
                // KEY_LONG_SIT has the same value as the "long_sit" key that initSwitchStates
                // reads, so the stored flag and the restored switch stay in step.
                noticePrefs.putInt(KEY_LONG_SIT, isChecked ? 1 : 0);
                if (bleService != null) {
                    bleService.writeData(CommandBuilder.buildSitCommand(noticePrefs.getInt("sit_starth", 8), noticePrefs.getInt("sit_startm", 0), noticePrefs.getInt("sit_endh", 20), noticePrefs.getInt("sit_endm", 0), noticePrefs.getInt("sit_period", 1), noticePrefs.getInt(KEY_LONG_SIT, 0)));
                } else {
                    // When unbound, the flag stays saved but nothing reaches the device, and the
                    // toast tells the user so.
                    Toast.makeText(this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sb_notice_weater:
                // Same flow as the sitting reminder but with drinking_ keys; the defaults give an
                // 8:00 to 20:00 window with period 1.
                noticePrefs.putInt(KEY_DRINKING, isChecked ? 1 : 0);
                if (bleService != null) {
                    bleService.writeData(CommandBuilder.buildDrinkingCommand(noticePrefs.getInt("drinking_starth", 8), noticePrefs.getInt("drinking_startm", 0), noticePrefs.getInt("drinking_endh", 20), noticePrefs.getInt("drinking_endm", 0), noticePrefs.getInt("drinking_period", 1), noticePrefs.getInt(KEY_DRINKING, 0)));
                } else {
                    Toast.makeText(this, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always binds, so the bind is released here whether or not the service
        // connected or stayed connected.
        context.unbindService(serviceConnection);
    }

    /**
     * Shares the bound BleService with the rest of the activity through the bleService field; the
     * binder is cast to BleService.LocalBinder, so this only works for an in-process binding.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            bleService = ((BleService.LocalBinder) iBinder).getService();
        }

        public void onServiceDisconnected(final ComponentName componentName) {
            bleService = null;
        }
    };
    private String isOpenQQ, isOpenWechat, isOpenSms;
    /**
     * Public keys into the reminder PrefStore; their values must match the literal keys used
     * elsewhere in this activity for the same reminders.
     */
    public static final String KEY_LONG_SIT = "long_sit";
    public static final String KEY_MEDICAL = "medical";
    public static final String KEY_DRINKING = "drinking";
    public static final String KEY_MEETING = "meeting";
}
