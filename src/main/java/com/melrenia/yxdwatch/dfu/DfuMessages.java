/*
 * Turns numeric codes from the firmware-update SDK into text the user can see. Error codes are
 * looked up in string-array resources and formatted into a toast template. Fault, OTA-state,
 * progress-state and work-mode codes are mapped by switch statements to string resource ids. Every
 * member is static, and the only state is the otaModes list, so no call order is needed.
 */
package com.melrenia.yxdwatch.dfu;

import android.content.Context;
import android.content.res.TypedArray;

import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.melrenia.yxdwatch.R;

import java.util.ArrayList;
import java.util.Locale;

public class DfuMessages {

    /** The OTA work modes with their display names */
    public static final ArrayList<OtaModeInfo> otaModes = new ArrayList<>();

	static {
        // Each value is inserted in the order 0, 17, 16, 18, which is the order anyone iterating
        // the list sees. These are exactly the values getWorkModeResId maps, each to the same
        // resource used here.
        otaModes.add(new OtaModeInfo(0, R.string.rtk_dfu_work_mode_normal));
        otaModes.add(new OtaModeInfo(17, R.string.rtk_dfu_work_mode_extension));
        otaModes.add(new OtaModeInfo(16, R.string.rtk_dfu_work_mode_slient));
        otaModes.add(new OtaModeInfo(18, R.string.rtk_dfu_work_mode_silent_no_temp));
    }

    /**
     * Returns the message of an error code; type 0 is a connection error
     */
    public static String getErrorText(Context context, int error_type, int code) {
        // Only 0 selects the connection table. Any other type, including negative values, is
        // looked up in the general error table.
        if (error_type == 0) {
            return getConnectionErrorMessage(context, code);
        } else {
            return getErrorCodeMessage(context, code);
        }
    }
    /**
     * R.array.error_code is an array of references to string arrays. Each of those must hold at
     * least three items: the code, a message and a description. The search is linear and stops at
     * the first entry whose code matches, so with duplicate codes the earlier entry wins.
     */
    public static String getErrorCodeMessage(Context context, int code) {
        TypedArray errorCodeArray = context.getResources().obtainTypedArray(R.array.error_code);
        for (int j = 0; j < errorCodeArray.length(); j++) {
            // If an item is not a resource reference, the id is -1, and getStringArray then has no
            // resource to load.
            int id = errorCodeArray.getResourceId(j, -1);
            String[] error_message_array = context.getResources().getStringArray(id);
            // parseInt without a radix reads decimal, so the first item must be decimal text such
            // as "26", not "0x1A", or a NumberFormatException ends the search.
            int sub_code = Integer.parseInt(error_message_array[0]);
            String message = error_message_array[1];
            String described = error_message_array[2];
            if (sub_code == code) {
                // Locale.US keeps the digits ASCII. For example, code 26 gives "0x001A(26)" and
                // code 4096 gives "0x1000(4096)".
                String code_str = String.format(Locale.US, "0x%04X(%d)", sub_code, sub_code);
                // The toast template receives three arguments in order: the formatted code, the
                // message and the description.
                return String.format(context.getResources().getString(R.string.rtk_dfu_toast_error_message), code_str, message, described);
            }
        }
        errorCodeArray.recycle();
        // When no entry matches, the code is shown as plain decimal and both other arguments are
        // the literal text "null". For example, 5 gives "5", "null", "null".
        return String.format(context.getResources().getString(R.string.rtk_dfu_toast_error_message), String.valueOf(code), "null", "null");
    }
    /**
     * Uses the same lookup as getErrorCodeMessage, but reads R.array.connection_error_code and
     * shows the code in hex only.
     */
    public static String getConnectionErrorMessage(Context context, int code) {
        TypedArray errorCodeArray = context.getResources().obtainTypedArray(R.array.connection_error_code);
        for (int j = 0; j < errorCodeArray.length(); j++) {
            int id = errorCodeArray.getResourceId(j, -1);
            String[] error_message_array = context.getResources().getStringArray(id);
            int sub_code = Integer.parseInt(error_message_array[0]);
            String message = error_message_array[1];
            String described = error_message_array[2];
            if (sub_code == code) {
                // There is no decimal suffix here and no explicit locale, so the default locale
                // formats the number. For example, 26 gives "0x001A".
                String code_str = String.format("0x%04X", sub_code);
                return String.format(context.getResources().getString(R.string.rtk_dfu_toast_error_message), code_str, message, described);
            }
        }
        errorCodeArray.recycle();
        return String.format(context.getResources().getString(R.string.rtk_dfu_toast_error_message), String.valueOf(code), "null", "null");
    }

    /**
     * Gets the string value of a fault code
     */
    public static String getFaultCodeText(Context context, int code) {
        // A null context is rejected with IllegalArgumentException before any lookup.
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        // Known codes fall in three groups: 16 to 22, 32 to 34, and 48. Code 0 and every unlisted
        // code return the same undefined text.
        switch (code) {
            case 16:
                return context.getString(R.string.rtk_dfu_fc_pack_loss);

            case 17:
                return context.getString(R.string.rtk_dfu_fc_pack_loss_empty);

            case 18:
                return context.getString(R.string.rtk_dfu_fc_pack_duplicate_bank);

            case 19:
                return context.getString(R.string.rtk_dfu_fc_pack_loss_ota_header);

            case 20:
                return context.getString(R.string.rtk_dfu_fc_pack_loss_rom_patch);

            case 21:
                return context.getString(R.string.rtk_dfu_fc_pack_loss_app_image);

            case 22:
                return context.getString(R.string.rtk_dfu_fc_pack_loss_low_version);

            case 32:
                return context.getString(R.string.rtk_dfu_fc_pack_nt);

            case 33:
                return context.getString(R.string.rtk_dfu_fc_pack_nt_ota_header);

            case 34:
                return context.getString(R.string.rtk_dfu_fc_pack_nt_bank_switch);

            case 48:
                return context.getString(R.string.rtk_dfu_fc_single_nt);

            case 0:
                return context.getString(R.string.rtk_dfu_fc_undefined);

            default:
                return context.getString(R.string.rtk_dfu_fc_undefined);
        }
    }

    /**
     * Returns the string resource of a DFU progress state
     * @param stateCode the DFU progress state code
     */
    public static int getDfuStateResId(int stateCode) {
        // Both method names give the same result for every code.
        return getDfuProgressResId(stateCode);
    }
    /**
     * Returns the string resource of an OTA state
     * @param code the OTA state code
     */
    public static int getOtaStateResId(int code) {
        // Codes 257 to 260 all give the connecting text, and 1025 and 1026 share one resource.
        // Codes 265 and 268 are not listed, so they fall to the default. The same numbers 257 to
        // 260 mean different states in getDfuProgressResId, so the caller must pass each code to
        // the method for its own family.
        switch (code) {
            case 0:
                return R.string.rtk_ota_state_oritin;
            case 1:
                return R.string.rtk_ota_state_bind_service;
            case 2:
                return R.string.rtk_ota_state_init_ok;
            case 256:
                return R.string.rtk_ota_state_preparing;
            case 257:
            case 258:
            case 259:
            case 260:
                return R.string.rtk_ota_state_connecting;
            case 261:
                return R.string.rtk_ota_state_process_pair_request;
            case 262:
                return R.string.rtk_ota_state_pending_discover_service;
            case 263:
                return R.string.rtk_ota_state_discover_service;
            case 264:
                return R.string.rtk_ota_state_read_device_info;
            case 267:
                return R.string.rtk_ota_state_read_battery_info;
            case 266:
                return R.string.rtk_ota_state_read_image_info;
            case 512:
                return R.string.rtk_ota_state_prepared;
            case 513:
                return R.string.rtk_ota_state_ota_processing;
            case 2048:
                return R.string.rtk_dfu_state_abort_processing;
            case 1024:
                return R.string.rtk_dfu_connection_state_disconnecting;
            case 1025:
                return R.string.rtk_dfu_connection_state_disconnected;
            case 1026:
                return R.string.rtk_dfu_connection_state_disconnected;
            default:
                // The fallback for any unlisted code is R.string.rtk_dfu_state_known.
                return R.string.rtk_dfu_state_known;
        }
    }

	/**
	 * Returns the string resource of a DFU progress state
	 * @param stateCode the DFU progress state code
	 */
	public static int getDfuProgressResId(int stateCode) {
        // Codes 515 and 519 share a resource, as do 516 and 520. Code 525 returns the same abort
        // resource that getOtaStateResId uses for 2048.
        switch (stateCode) {
            case 257:
                return R.string.rtk_dfu_progress_state_origin;
            case 258:
                return R.string.rtk_dfu_state_image_active_success;
            case 259:
                return R.string.rtk_dfu_state_aborted;
            case 260:
                return R.string.rtk_dfu_state_error_processing;
            case 513:
                return R.string.rtk_dfu_state_initialize;
            case 514:
                return R.string.rtk_dfu_state_start;
            case 515:
            case 519:
                return R.string.rtk_dfu_state_find_ota_remote;
            case 516:
            case 520:
                return R.string.rtk_dfu_state_connect_ota_remote;
            case 517:
                return R.string.rtk_dfu_state_prepare_dfu_processing;
            case 518:
                return R.string.rtk_dfu_state_remote_enter_ota;
            case 521:
                return R.string.rtk_dfu_state_start_ota_processing;
            case 522:
                return R.string.rtk_dfu_state_hand_over_processing;
            case 523:
                return R.string.rtk_dfu_state_pending_active_image;
            case 524:
                return R.string.rtk_dfu_state_start_active_image;
            case 525:
                return R.string.rtk_dfu_state_abort_processing;
            default:
                return R.string.rtk_dfu_state_known;
        }
	}

    /** 获取工作模式 */
    public static int getWorkModeResId(int mode){
        // The recognised values match the otaModes list. Any other value returns the unknown-mode
        // resource, which that list does not contain.
        switch (mode) {
            case 0:
                return R.string.rtk_dfu_work_mode_normal;
            case 17:
                return R.string.rtk_dfu_work_mode_extension;
            case 16:
                return R.string.rtk_dfu_work_mode_slient;
            case 18:
                return R.string.rtk_dfu_work_mode_silent_no_temp;
            default:
                return R.string.rtk_dfu_work_mode_unknown;
        }
    }
}
