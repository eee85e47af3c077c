package com.braravio.windmeter.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.HeadsetState;
import com.braravio.windmeter.sensor_sdk.IHeadphonesStateListener;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.SensorConfigData;
import com.braravio.windmeter.sensor_sdk.WFConfig;
import com.braravio.windmeter.sensor_sdk.WFSensor;
import com.braravio.windmeter.ui.fragments.HistoryFragment;
import com.braravio.windmeter.ui.fragments.InitialFragment;
import com.braravio.windmeter.ui.fragments.SelectBackgroundModeFragment;
import com.braravio.windmeter.ui.fragments.SelectDirectionDisplayFragment;
import com.braravio.windmeter.ui.fragments.SelectMagneticDeclinationFragment;
import com.braravio.windmeter.ui.fragments.SelectOtherUnitsFragment;
import com.braravio.windmeter.ui.fragments.SelectPressureUnitsFragment;
import com.braravio.windmeter.ui.fragments.SelectPrimaryActivityFragment;
import com.braravio.windmeter.ui.fragments.SelectSamplePeriodFragment;
import com.braravio.windmeter.ui.fragments.SelectSortFieldFragment;
import com.braravio.windmeter.ui.fragments.SelectSortOrderFragment;
import com.braravio.windmeter.ui.fragments.SelectSpeedUnitsFragment;
import com.braravio.windmeter.ui.fragments.SelectTempUnitsFragment;
import com.braravio.windmeter.ui.fragments.SelectWirelessRangeFragment;
import com.braravio.windmeter.ui.fragments.SettingsFragment;
import com.braravio.windmeter.ui.fragments.SlidingMenuFragment;
import com.braravio.windmeter.ui.fragments.TakeReadingFragment;
import com.braravio.windmeter.ui.fragments.WebViewFragment;
import com.braravio.windmeter.ui.interfaces.IFragmentLoader;
import com.braravio.windmeter.utils.WFUtils;

/**
 * The launcher: hosts every screen in R.id.root under the custom action bar, with the sliding menu
 * in a drawer, and hears the headset being plugged in and out.
 */
public class MainActivity extends AppCompatActivity implements IFragmentLoader {

    /**
     * True when another app started this one for a result: the reading then goes back to it.
     */
    public static boolean isFromExternal;

    private DrawerLayout mDrawer;
    private ProgressDialog mProgress;
    private HeadsetState mLastState = new HeadsetState();

    /**
     * btnMenu opens and closes the sliding menu; the setup screen borrows the button as its
     * checkmark and other screens hide it, so each new screen gets it back.
     */
    private final View.OnClickListener mMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                mDrawer.closeDrawer(Gravity.START);
            } else {
                mDrawer.openDrawer(Gravity.START);
            }
        }
    };

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HeadsetState state = new HeadsetState();
            state.setPluggedIn(intent.getIntExtra("state", 0) == 1);
            state.setHasMic(intent.getIntExtra("microphone", 0) == 1);
            state.setName(intent.getStringExtra("name"));
            mLastState = state;
            WFSensor.getInstance(MainActivity.this).onHeadphonesStateChanged(state);
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.root);
            if (shown instanceof IHeadphonesStateListener) {
                ((IHeadphonesStateListener) shown).onHeadphonesStateChanged(state);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesHelper.checkUpgrade(this);
        isFromExternal = getCallingActivity() != null;

        mDrawer = new DrawerLayout(this);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.activity_main, mDrawer, false));
        FrameLayout menu = new FrameLayout(this);
        menu.setId(R.id.menu);
        DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(
                (int) (280 * getResources().getDisplayMetrics().density), DrawerLayout.LayoutParams.MATCH_PARENT);
        menuParams.gravity = Gravity.START;
        mDrawer.addView(menu, menuParams);
        setContentView(mDrawer);
        PreferencesHelper.getSettings(this);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        findViewById(R.id.btnMenu).setOnClickListener(mMenuListener);

        registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        WFConfig.getAnoConfig(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            WFUtils.initDataWeather();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu, new SlidingMenuFragment())
                    .replace(R.id.root, PreferencesHelper.IS_FIRST_RUN ? new InitialFragment() : TakeReadingFragment.instance(getLastState()))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WFSensor.getInstance(this).onResume();
    }

    /**
     * The sensor's location updates and motion sensors follow the activity; when the app closes,
     * its tone and recording end too.
     */
    @Override
    protected void onPause() {
        WFSensor.getInstance(this).onPause();
        if (isFinishing()) {
            WFSensor.getInstance(this).stopListener();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mHeadsetReceiver);
        dismissProgress();
        super.onDestroy();
    }

    /**
     * The last headset state heard; not plugged in until one is heard.
     */
    public HeadsetState getLastState() {
        return mLastState;
    }

    @Override
    public void loadFragment(Fragment fragment) {
        mDrawer.closeDrawer(Gravity.START);
        findViewById(R.id.btnMenu).setOnClickListener(mMenuListener);
        findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.btnLeft).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void loadFragment(int viewId) {
        Fragment fragment;
        switch (viewId) {
            case R.id.btnReading:
                fragment = TakeReadingFragment.instance(getLastState());
                break;
            case R.id.btnSettings:
                fragment = new SettingsFragment();
                break;
            case R.id.btnHistory:
                fragment = new HistoryFragment();
                break;
            case R.id.btnGetWindMeter:
                fragment = WebViewFragment.instance(getConfigUrl(SensorConfigData.GET_WIND_METER, R.string.get_wind_meter_url));
                break;
            case R.id.btnCompatibleApps:
                fragment = WebViewFragment.instance(getConfigUrl(SensorConfigData.PREMIUM_PARTNERS, R.string.compatible_apps_url));
                break;
            case R.id.btnHelpFAQ:
                fragment = WebViewFragment.instance(getConfigUrl(SensorConfigData.HELP_FAQ, R.string.help_faq_url));
                break;
            case R.id.btnDeveloperInquiry:
                fragment = WebViewFragment.instance(getConfigUrl(SensorConfigData.DEVELOPER_INQUIRY, R.string.developer_inquiry_url));
                break;
            case R.id.btnSupport:
                fragment = WebViewFragment.instance(getConfigUrl(SensorConfigData.SUPPORT, R.string.support_url));
                break;
            case R.id.primaryActivityValue:
                fragment = new SelectPrimaryActivityFragment();
                break;
            case R.id.speedUnitsValue:
                fragment = new SelectSpeedUnitsFragment();
                break;
            case R.id.directionDisplayValue:
                fragment = new SelectDirectionDisplayFragment();
                break;
            case R.id.magneticDeclinationValue:
                fragment = new SelectMagneticDeclinationFragment();
                break;
            case R.id.samplePeriodValue:
                fragment = new SelectSamplePeriodFragment();
                break;
            case R.id.sortOrderValue:
                fragment = new SelectSortOrderFragment();
                break;
            case R.id.sortFieldValue:
                fragment = new SelectSortFieldFragment();
                break;
            case R.id.tempUnitsValue:
                fragment = new SelectTempUnitsFragment();
                break;
            case R.id.pressureUnitsValue:
                fragment = new SelectPressureUnitsFragment();
                break;
            case R.id.otherUnitsValue:
                fragment = new SelectOtherUnitsFragment();
                break;
            case R.id.wirelessRangeValue:
                fragment = new SelectWirelessRangeFragment();
                break;
            case R.id.backgroundModeValue:
                fragment = new SelectBackgroundModeFragment();
                break;
            default:
                return;
        }
        loadFragment(fragment);
    }

    /**
     * An address from the sensor config that WFConfig stored, or the string resource while none is
     * stored.
     */
    private String getConfigUrl(String key, int defaultUrl) {
        String url = getSharedPreferences("prefs_" + getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, null);
        return url != null ? url : getString(defaultUrl);
    }

    @Override
    public void showProgress(String message) {
        dismissProgress();
        mProgress = ProgressDialog.show(this, null, message, true, false);
    }

    @Override
    public void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Results of the screens the take-reading screen started through this activity (the display
     * blocks' choices) go on to it; other screens get theirs from the fragment manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.root);
        if (shown instanceof TakeReadingFragment) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }
}
