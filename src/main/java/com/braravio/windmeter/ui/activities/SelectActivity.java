package com.braravio.windmeter.ui.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.fragments.SelectFragment;

/**
 * Hosts a SelectFragment in R.id.root under a custom action bar whose arrow acts as back, and
 * keeps the screen on while visible. onCreate runs PreferencesHelper.checkUpgrade before anything
 * else, then loads settings after inflating the layout. onKeyDown swallows the volume keys and
 * sends the back key through onBackPressed.
 */
public class SelectActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesHelper.checkUpgrade(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        PreferencesHelper.getSettings(this);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        ImageButton btn = (ImageButton) findViewById(R.id.btnMenu);
        btn.setVisibility(View.GONE);
        btn = (ImageButton) findViewById(R.id.btnArrow);
        btn.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getResources().getString(R.string.select));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // The fragment is added only when the container is empty. After recreation the fragment
        // manager restores the previous SelectFragment, and adding another would stack a second
        // copy.
        if (getSupportFragmentManager().findFragmentById(R.id.root) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.root, new SelectFragment());
            ft.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning true consumes both volume keys, so they have no effect while this screen is in
        // front.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            result = true;
        } else {
            // Every other key returns false without calling super.onKeyDown, so the event is
            // reported as unhandled.
            result = false;
        }
        return result;
    }
}
