/*
 * Shows the agreement screen, with links to the user and privacy texts and buttons to agree or
 * refuse, all handled by one click listener. Agreeing stores the flag, starts the splash screen
 * and removes this screen from the shared activity stack. Refusing finishes every registered
 * screen.
 */
package com.melrenia.yxdwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrenia.yxdwatch.setting.PrivacyProtocolActivity;
import com.melrenia.yxdwatch.setting.UserProtocolActivity;

import app.store.AppPreferences;
import app.util.AppManager;

/**
 * 首次启动时确认用户协议与隐私政策：同意后记下，回到启动页继续；不同意则退出应用
 */
public class CheckAgreementActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_agreement);
        // Registering here lets a refusal close this screen together with the others through
        // finishAllActivity.
        AppManager.getInstance().addActivity(this);
        for (int id : new int[]{R.id.tv_user, R.id.tv_privacy, R.id.btn_agreement_agree, R.id.btn_agreement_refuse}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user:
                startActivity(new Intent(this, UserProtocolActivity.class));
                break;
            case R.id.tv_privacy:
                startActivity(new Intent(this, PrivacyProtocolActivity.class));
                break;
            case R.id.btn_agreement_agree:
                // Saved before the splash screen starts, so the flag is already set when it runs.
                new AppPreferences(this).setAgreementAccepted(true);
                startActivity(new Intent(this, SplashActivity.class));
                // Goes through AppManager so this screen also leaves the stack.
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_agreement_refuse:
                // This only finishes screens; unlike exitApp, it does not kill the process.
                AppManager.getInstance().finishAllActivity();
                break;
        }
    }
}
