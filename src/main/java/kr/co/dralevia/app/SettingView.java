/*
 * Mirrors two stored settings on switches and writes each change back at once, both to the "pref"
 * file and to GlobalApplication, so the running session and the next start agree.
 */
package kr.co.dralevia.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Settings screen. The push and LTE-warning switches are stored as "true"/"false" under "isPush"
 * and "isLte" in the "pref" preferences, which MainActivity reads at the next start.
 */
public class SettingView extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private TextView textLeft, textCenter;
    private Switch switchPush, switchLte;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        globalApplication = (GlobalApplication) getApplication();

        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        switchPush = (Switch) findViewById(R.id.switch_push);
        switchLte = (Switch) findViewById(R.id.switch_lte);

        textCenter.setText("설정");

        // As in MainActivity, only the stored text "false" turns a setting off
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // A missing key reads as "", which is not "false", so a fresh install shows both switches
        // on.
        switchPush.setChecked(!pref.getString("isPush", "").equals("false"));
        switchLte.setChecked(!pref.getString("isLte", "").equals("false"));

        textLeft.setOnClickListener(this);
        // Listeners are attached only after the initial setChecked calls, so loading the stored
        // state does not trigger a write back.
        switchPush.setOnCheckedChangeListener(this);
        switchLte.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change gets a fresh editor. Only the key of the switch that changed is written; the
        // other keeps its stored value.
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        switch (buttonView.getId()) {
            case R.id.switch_push:
                // String.valueOf stores the literal text "true" or "false", the form that the
                // loading code above compares against.
                editor.putString("isPush", String.valueOf(isChecked));
                globalApplication.setIsPush(isChecked);
                break;
            case R.id.switch_lte:
                editor.putString("isLte", String.valueOf(isChecked));
                globalApplication.setIsLte(isChecked);
                break;
        }
        // commit writes synchronously, so the value is on disk before this call returns.
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
        }
        // Runs after the switch for any clicked view, and sets the fade used when this screen
        // closes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
