/*
 * Shows one onsite wind report and lets the user finish, save, share, map or delete it. A factory
 * packs the record and a mode into the arguments, and onCreateView unpacks them once into a record
 * object that the edit screens are given and that is shown in the user's preferred units. In new
 * mode the record is written to the local database. Save updates that row and, when the report is
 * public, posts it to the server, whose reply adds a link, a narrative and a report id before the
 * row is updated again. Other modes show read-only controls, and the delete button removes the
 * local row and, for an uploaded report, the server copy. The title and several buttons belong to
 * the hosting activity's layout, so this class shows, hides and rewires them, and hides the arrow
 * again when its view is destroyed.
 */
package com.braravio.windmeter.ui.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.App;
import com.braravio.windmeter.R;
import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.entities.ItemRecordServerResponce;
import com.braravio.windmeter.networking.OnsiteReportService;
import com.braravio.windmeter.networking.RetrofitProvider;
import com.braravio.windmeter.networking.model.Status;
import com.braravio.windmeter.sensor_sdk.OnsiteReport;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.Utils;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.activities.MoreActivity;
import com.braravio.windmeter.ui.widgets.ShareDialog;
import com.braravio.windmeter.utils.Constants;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class ItemFragment extends BaseFragment {
    /**
     * Mode values stored under ITEM_KEY. onCreateView only tests for ITEM_NEW, so any other value,
     * including the default 0 when the key is absent, gets the read-only layout. Once Save is
     * tapped on a new report the mode becomes ITEM_FROM_LIST.
     */
    public static final int ITEM_FROM_LIST = 0;
    public static final int ITEM_NEW = 1;
    public static final int ITEM_POST = 2;

    public static final String FROM_NEW_KEY = "from_new_key";
    public static final String FROM_MAIN_KEY = "from_main_key";
    /**
     * The mode shares one arguments bundle with the from-main flag and with every field that the
     * record's fillBundle writes.
     */
    private static final String ITEM_KEY = "new_item_key";

    private boolean mFromMain = false;
    private int mItemMode;
    /**
     * Set true when the post gets any server response, even an error status. saveRecord checks it
     * so a report that got a reply is not posted again, while after a failed or skipped post it
     * stays false.
     */
    private boolean mSendToServer = false;
    private ImageButton mBtnTrash;
    private ImageButton mBtnBack;
    private Button mBtnShare;
    private Button mBtnViewOnMap;
    private ImageView mAppView;
    private Button mBtnSave;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mAddDescriptionTV;
    private ToggleButton mMakePublicToggle;
    /**
     * In new mode this mirrors the record's public flag. It decides whether saveRecord uploads and
     * which controls showReportSavedState reveals.
     */
    private boolean isToggleChecked = true;
    private LinearLayout mLnAddDescription;
    private LinearLayout mLnMakePublic;
    private LinearLayout mLnControls;
    private TextView mTvReportIsPrivate;

    // layout components
    private TextView mSpeedUnits, mSpeed, mDirectionUnit, mDirection, mGustUnits, mGust;
    private TextView mTempText, mPressureText, mHumidityText;
    private TextView mTemp, mPressure, mHumidity;
    private TextView mTempUnits, mPressureUnits, mHumidityUnits;
    private TextView mDirectionText, mSpeedText, mGustText, more;

    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;

    private View directionHolder, avgHolder, gustHolder,
            tempHolder, pressureHolder, humidityHolder;

    /**
     * Becomes true when Save is tapped. From then on the holder clicks no longer open the edit
     * screens.
     */
    private boolean isSaved = false;

    // data values
    private double windSpeed;
    private double windGust;
    private double temperature;
    private double pressure;
    private double rh;
    private double dryBulb;
    private double wetBulb;
    private double dewPoint;
    private double heatIndex;
    private double airDensity;

    /**
     * Guards the one-time read of the record and the mode from the arguments. It lives as long as
     * the fragment instance, so a rebuilt view does not reset the record.
     */
    private boolean isRecordInitiate = false;
    private ShareDialog dialog;
    /**
     * The single record behind this screen. The edit and description screens are handed this
     * object, and deletion, upload and the database calls key off its time, link and report id.
     */
    private ItemRecord record = new ItemRecord();
    private SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yy. HH.mm");
    /**
     * Created again on each onCreateView; sendToServer checks it for null before posting.
     */
    private OnsiteReportService onsiteReportService = null;

    /**
     * Writes the from-main flag, the mode and the record's fields into the arguments, which
     * onCreateView reads back with fromBundle on its first build.
     */
    public static ItemFragment instance(boolean fromMain, ItemRecord record, int mode) {
        ItemFragment fragment = new ItemFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_MAIN_KEY, fromMain);
        bundle.putInt(ITEM_KEY, mode);
        record.fillBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_item_detail_new, container, false);
        onsiteReportService = RetrofitProvider.provideRetrofit().create(OnsiteReportService.class);

        // For a new report this is replaced below by the record's public flag; in other modes it
        // keeps this preference value.
        isToggleChecked = PreferencesHelper.isPrivateRecord();

        // Title, back, trash and menu are looked up in the activity rather than in this layout, so
        // changes to them outlive this view. The menu is hidden and the trash shown on every
        // build.
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mBtnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);
        mBtnTrash = (ImageButton) getActivity().findViewById(R.id.btnTrash);

        ImageButton btnMenu = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        btnMenu.setVisibility(View.GONE);

        mSpeedUnits = (TextView) layout.findViewById(R.id.speedUnits);
        mSpeed = (TextView) layout.findViewById(R.id.speed);
        mDirectionUnit = (TextView) layout.findViewById(R.id.directionUnits);
        mDirection = (TextView) layout.findViewById(R.id.direction);
        mGustUnits = (TextView) layout.findViewById(R.id.gustUnits);
        mGust = (TextView) layout.findViewById(R.id.gust);
        mDescription = (TextView) layout.findViewById(R.id.description);
        mLnAddDescription = (LinearLayout) layout.findViewById(R.id.ln_add_description);
        mAddDescriptionTV = (TextView) layout.findViewById(R.id.add_description);
        mLnMakePublic = (LinearLayout) layout.findViewById(R.id.ln_make_public);
        mLnControls = (LinearLayout) layout.findViewById(R.id.ln_controls);
        mMakePublicToggle = (ToggleButton) layout.findViewById(R.id.make_public_toggle);
        mBtnSave = (Button) layout.findViewById(R.id.btnSave);
        mBtnViewOnMap = (Button) layout.findViewById(R.id.btnViewOnMap);
        mTvReportIsPrivate = (TextView) layout.findViewById(R.id.this_report_is_private);
        mAppView = (ImageView) layout.findViewById(R.id.app_image);
        mBtnShare = (Button) layout.findViewById(R.id.btnShare);
        mTempText = (TextView) layout.findViewById(R.id.tempText);
        mTemp = (TextView) layout.findViewById(R.id.temp);
        mTempUnits = (TextView) layout.findViewById(R.id.tempUnits);
        mPressureText = (TextView) layout.findViewById(R.id.pressureText);
        mPressure = (TextView) layout.findViewById(R.id.pressure);
        mPressureUnits = (TextView) layout.findViewById(R.id.pressureUnits);
        mHumidityText = (TextView) layout.findViewById(R.id.humidityText);
        mHumidity = (TextView) layout.findViewById(R.id.humidity);
        mHumidityUnits = (TextView) layout.findViewById(R.id.humidityUnits);
        mDirectionText = (TextView) layout.findViewById(R.id.directionText);
        mSpeedText = (TextView) layout.findViewById(R.id.speedText);
        mGustText = (TextView) layout.findViewById(R.id.gustText);
        more = (TextView) layout.findViewById(R.id.more);

        directionHolder = layout.findViewById(R.id.directionHolder);
        avgHolder = layout.findViewById(R.id.avgHolder);
        gustHolder = layout.findViewById(R.id.gustHolder);
        tempHolder = layout.findViewById(R.id.tempHolder);
        pressureHolder = layout.findViewById(R.id.pressureHolder);
        humidityHolder = layout.findViewById(R.id.humidityHolder);

        // Starting state before the saved visibilities and the mode branch adjust it: share, map,
        // back and the app image begin hidden.
        mBtnTrash.setVisibility(View.VISIBLE);
        mBtnBack.setVisibility(View.GONE);
        mBtnShare.setVisibility(View.GONE);
        mBtnViewOnMap.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);

        mTitle.setText(getString(R.string.onsite_report));
        mAppView.setVisibility(View.GONE);

        // Restores the visibilities that onSaveInstanceState wrote under the same keys. A missing
        // key reads as 0, which is View.VISIBLE. For a report that is not new, the mode branch
        // below may set these again.
        if (savedInstanceState != null) {
            mLnControls.setVisibility(savedInstanceState.getInt("mLnControls"));
            mBtnShare.setVisibility(savedInstanceState.getInt("mBtnShare"));
            mBtnViewOnMap.setVisibility(savedInstanceState.getInt("mBtnViewOnMap"));
            mBtnBack.setVisibility(savedInstanceState.getInt("mBtnBack"));
            mAppView.setVisibility(savedInstanceState.getInt("mAppView"));
            setAppImage();
        }

        mDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

        // Taken before the arguments are read, so it is true only on the first build of this
        // instance. The new-mode branch uses it to set the public flag from the privacy setting
        // just once.
        boolean firstView = !isRecordInitiate;
        if (getArguments() != null) {
            // mFromMain is reread on every build, unlike the record and the mode; it is only
            // exposed through isFromMain.
            mFromMain = getArguments().getBoolean(FROM_MAIN_KEY, false);

            // The record and the mode are read from the arguments only once per fragment instance.
            // When the view is rebuilt, for example after coming back from an edit screen, the
            // in-memory record keeps its changes and a saved report stays saved.
            if (!isRecordInitiate) {
                mItemMode = getArguments().getInt(ITEM_KEY, 0);
                record.fromBundle(getArguments());
                isRecordInitiate = true;
            }

            // One decimal with a '.' separator whatever the locale, so a converted speed of 12.26
            // shows as "12.3" and 7 shows as "7.0".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(symbols);

            // speed, gust
            String speedString = decimalFormat.format(PreferencesHelper.getSpeed(record.getSpeed()));
            mSpeed.setText(speedString);
            String gustString = decimalFormat.format(PreferencesHelper.getSpeed(record.getGust()));
            mGust.setText(gustString);

            // direction
            String dirPref = PreferencesHelper.getDirectionPrefDisplay();
            String direction;
            // The "text" preference shows the compass name from WeatherUtils. Any other value
            // shows whole degrees, so 247.6 becomes "248°".
            if (dirPref.equals("text")) {
                direction = WeatherUtils.getDirectionString(getActivity(), record.getDirection());
            } else {
                direction = String.format("%.0f°", record.getDirection());
            }
            mDirection.setText(direction);

            //comment
            if (!TextUtils.isEmpty(record.getComment())) {
                // A non-empty comment is shown and the link below switches to editing. An empty or
                // null comment is hidden and the link offers to add one.
                mDescription.setVisibility(View.VISIBLE);
                mDescription.setText(record.getComment());
                mAddDescriptionTV.setText(getString(R.string.edit_description));
            } else {
                mDescription.setVisibility(View.GONE);
                mAddDescriptionTV.setText(getString(R.string.add_description));
            }

            // When Utils.isCorrect rejects the stored value, the temperature view keeps its layout
            // text, while the unit label is set either way.
            if (Utils.isCorrect(record.getTemperature())) {
                mTemp.setText(String.format(Locale.US, "%.1f", PreferencesHelper.getTemperature(record.getTemperature())));
            }
            mTempUnits.setText(PreferencesHelper.getTempUnit());

            //pressure: unit 0 is shown with two decimals
            if (PreferencesHelper.getPressurePrefUnit() == PreferencesHelper.INCHES_OF_MERCURY) {
                // Two decimals for inches of mercury, so 29.921 shows as "29.92". Every other unit
                // gets one decimal, so 1013.25 shows as "1013.3".
                mPressure.setText(String.format(Locale.US, "%.2f", PreferencesHelper.getBarometricPressure(record.getPressure())));
            } else {
                mPressure.setText(String.format(Locale.US, "%.1f", PreferencesHelper.getBarometricPressure(record.getPressure())));
            }
            mPressureUnits.setText(PreferencesHelper.getPressureUnit());

            //rh
            if (Utils.isCorrect(record.getHumidity())) {
                // Rounded to a whole percent, so 54.6 shows as "55"; like temperature, a value
                // that fails the check leaves the layout text.
                mHumidity.setText(String.format("%.0f", record.getHumidity()));
            }
            mHumidityUnits.setText("%");
        }

        // New-report layout. The toggle edits the record's public flag directly, so the choice
        // travels with the record into saveRecord.
        if (mItemMode == ITEM_NEW) {
            if (firstView) {
                record.setPublic(!PreferencesHelper.isPrivateRecord());
            }
            // For a new report, isToggleChecked follows the public flag: the privacy setting on
            // the first view, then the make-public toggle, whose choice stays when an edit screen
            // comes back here. saveRecord uploads only when this flag is true.
            isToggleChecked = record.isPublic();
            mMakePublicToggle.setChecked(isToggleChecked);
            mMakePublicToggle.setOnCheckedChangeListener((button, checked) -> {
                isToggleChecked = checked;
                record.setPublic(checked);
            });
            // Adds the record to the local database on each build of the view while the mode is
            // still new. saveRecord later updates that row and reads it back by the record's time.
            DBAdapter.addRecord(getActivity(), record);
            // Save marks the screen saved, shows progress and saves. The mode switches to
            // ITEM_FROM_LIST as soon as saveRecord returns, before any upload reply, so a later
            // rebuild takes the read-only branch and does not add the record again.
            mBtnSave.setOnClickListener(v -> {
                isSaved = true;
                mLoader.showProgress(getString(R.string.saving));
                saveRecord();
                mItemMode = ITEM_FROM_LIST;
            });
        } else {
            // The arrow is an activity view. onDestroyView hides it again, so it shows only while
            // this read-only screen is up.
            getActivity().findViewById(R.id.btnArrow).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.btnArrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // A stored report cannot change its privacy, description or readings here, so those
            // controls and Save are hidden.
            mLnMakePublic.setVisibility(View.GONE);
            mLnAddDescription.setVisibility(View.GONE);
            mBtnSave.setVisibility(View.GONE);
            // A public report gets share, map and the app image. A private one gets the private
            // notice and share only.
            if (record.isPublic()) {
                mLnControls.setVisibility(View.GONE);
                mBtnShare.setVisibility(View.VISIBLE);
                mBtnViewOnMap.setVisibility(View.VISIBLE);
                mBtnBack.setVisibility(View.GONE);
                mAppView.setVisibility(View.VISIBLE);

                setAppImage();

            } else {
                mTvReportIsPrivate.setVisibility(View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);
            }
        }

        // The local row is deleted by the record's time. Only a report that is not new and has a
        // link also gets the server delete, which runs in the background; the screen is popped at
        // once without waiting for it.
        mBtnTrash.setOnClickListener(v -> {
            mLoader.showProgress(getString(R.string.deleting));
            DBAdapter.deleteRecord(getActivity(), record.getTime());
            if ((mItemMode != ITEM_NEW) && !TextUtils.isEmpty(record.getLink())) {
                deleteFromServer();
            }
            showReportDeletedState();
        });

        // Opens the description editor with this record; the existing comment above explains why
        // its text survives the return.
        mLnAddDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFragment(FragmentDescription.getInstance(record));
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Picks the package and display name of the companion app from the primary-activity
        // preference; the select_activity value and any unknown value lead to the same package. If
        // that package has a launch intent, an explicit intent to its splash activity is started
        // with the onsite-report flag extra. Otherwise a dialog offers to install it, to cancel,
        // or to open the report page in a web view.
        mBtnViewOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getActivity().getPackageManager();
                boolean appInstalled;
                String packageName;
                final String appName;

                String activity = PreferencesHelper.getPrimaryActivity();

                // Each branch assigns packageName and appName exactly once, which lets the install
                // listener below capture packageName. Keep these branches in step with setAppImage
                // and showReportSavedState, which map the same preference values to images.
                if (activity.equals(getString(R.string.select_activity))) {
                    packageName = "com.windalert.android";
                    appName = getString(R.string.windalert_name);

                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher entry. Only that presence check uses this intent; the intent
                    // that is started is built separately.
                    Intent launch = pm.getLaunchIntentForPackage("com.windalert.android");
                    if (launch != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("setOnsiteRportMode", true);
                        intent.setComponent(ComponentName.unflattenFromString("com.windalert.android" + "/com.windalert.android.activity.SplashActivity"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        getActivity().startActivity(intent);
                        appInstalled = true;
                    } else {
                        appInstalled = false;
                    }
                } else if (activity.equals("windsurf")) {
                    packageName = "com.windalert.android.iwindsurf";
                    appName = getString(R.string.iwindsurf_name);

                    Intent launch = pm.getLaunchIntentForPackage("com.windalert.android.iwindsurf");
                    if (launch != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("setOnsiteRportMode", true);
                        intent.setComponent(ComponentName.unflattenFromString("com.windalert.android.iwindsurf" + "/com.windalert.android.activity.SplashActivity"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        getActivity().startActivity(intent);
                        appInstalled = true;
                    } else {
                        appInstalled = false;
                    }
                } else if (activity.equals("kite")) {
                    packageName = "com.windalert.android.ikitesurf";
                    appName = getString(R.string.ikitesurf_name);

                    Intent launch = pm.getLaunchIntentForPackage("com.windalert.android.ikitesurf");
                    if (launch != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("setOnsiteRportMode", true);
                        intent.setComponent(ComponentName.unflattenFromString("com.windalert.android.ikitesurf" + "/com.windalert.android.activity.SplashActivity"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        getActivity().startActivity(intent);
                        appInstalled = true;
                    } else {
                        appInstalled = false;
                    }

                } else if (activity.equals("surf")) {
                    packageName = "com.windalert.android.sailflow";
                    appName = getString(R.string.sailflow_name);

                    Intent launch = pm.getLaunchIntentForPackage("com.windalert.android.sailflow");
                    if (launch != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("setOnsiteRportMode", true);
                        intent.setComponent(ComponentName.unflattenFromString("com.windalert.android.sailflow" + "/com.windalert.android.activity.SplashActivity"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        getActivity().startActivity(intent);
                        appInstalled = true;
                    } else {
                        appInstalled = false;
                    }
                } else if (activity.equals("fish")) {
                    packageName = "com.windalert.android.fishweather";
                    appName = getString(R.string.fishweather_name);

                    Intent launch = pm.getLaunchIntentForPackage("com.windalert.android.fishweather");
                    if (launch != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("setOnsiteRportMode", true);
                        intent.setComponent(ComponentName.unflattenFromString("com.windalert.android.fishweather" + "/com.windalert.android.activity.SplashActivity"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        getActivity().startActivity(intent);
                        appInstalled = true;
                    } else {
                        appInstalled = false;
                    }
                } else {
                    packageName = "com.windalert.android";
                    appName = getString(R.string.windalert_name);

                    Intent launch = pm.getLaunchIntentForPackage("com.windalert.android");
                    if (launch != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("setOnsiteRportMode", true);
                        intent.setComponent(ComponentName.unflattenFromString("com.windalert.android" + "/com.windalert.android.activity.SplashActivity"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        getActivity().startActivity(intent);
                        appInstalled = true;
                    } else {
                        appInstalled = false;
                    }
                }

                if (!appInstalled) {
                    // Not cancelable, so one of the three buttons has to close it. Install opens
                    // the store through a market details URI for the chosen package. The web
                    // option builds the page address from the record's report id, which an upload
                    // reply stores in the record.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.view_on_map_small)
                            .setMessage(getString(R.string.view_on_map_message) + " " + appName)
                            .setCancelable(false)
                            .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + packageName));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton(R.string.view_on_web, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) getActivity()).loadFragment(WebViewFragment.instance(Constants.serverAddress("http://onsite.example/onsitereports/?id=") + record.getReport_id()));
                                }
                            });
                    dialog.create().show();
                }
            }
        });

        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });

        // set the correct units
        mSpeedUnits.setText(PreferencesHelper.getSpeedUnits());
        // Speed and gust share one unit label. Direction shows the declination setting's short
        // name followed by NORTH.
        mGustUnits.setText(PreferencesHelper.getSpeedUnits());
        mDirectionUnit.setText(PreferencesHelper.getMagneticDeclinationUnitShort(getActivity()) + " NORTH");

        // add the click listeners
        // show editing dialogs...
        directionHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits are allowed only until Save is tapped. Average speed and gust below open
                // the same wind editor.
                if (!isSaved) {
                    ((MainActivity) getActivity()).loadFragment(FragmentEditDirection.getInstance(record));
                }
            }
        });

        avgHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSaved) {
                    ((MainActivity) getActivity()).loadFragment(FragmentEditWind.getInstance(record));
                }
            }
        });

        gustHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSaved) {
                    ((MainActivity) getActivity()).loadFragment(FragmentEditWind.getInstance(record));
                }
            }
        });

        tempHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSaved) {
                    ((MainActivity) getActivity()).loadFragment(FragmentEditTemperature.getInstance(record));
                }
            }
        });

        pressureHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        humidityHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the more activity
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                // MoreActivity receives the record's fields as a nested bundle under the
                // "item_key" extra, not the record object.
                Bundle bundle = new Bundle();
                record.fillBundle(bundle);
                intent.putExtra("item_key", bundle);
                startActivity(intent);
            }
        });


        // get device type and hide items if necessary
        if (!record.getDeviceDescription().equalsIgnoreCase("v2")) {
            // hide temperature, pressure, humidity info
            tempHolder.setVisibility(View.GONE);
            // Only a record whose device description is v2 keeps temperature, pressure, humidity
            // and the more link. The description must be non-null, since equalsIgnoreCase is
            // called on it.
            pressureHolder.setVisibility(View.GONE);
            humidityHolder.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else {
            // v2 record, but the connected device name marks a WFANO-01
            if ((WeatherStationSDK.getInstance(getActivity()).getDeviceName() != null)
                    && (WeatherStationSDK.getInstance(getActivity()).getDeviceName().contains("WFANO-01".toLowerCase()))) {
                // This test uses the name of the station connected now, not the record. The model
                // string is lowercased before the match, and a null name keeps the fields shown.
                // updateRecordWithServerResponse applies the same rule to the narrative.
                tempHolder.setVisibility(View.GONE);
                pressureHolder.setVisibility(View.GONE);
                humidityHolder.setVisibility(View.GONE);
                more.setVisibility(View.GONE);
            }
        }

        return layout;
    }

    /**
     * Saves the visibility of the controls that the save and delete flows change, so a recreated
     * view shows the same state. Nothing is written before the view exists, because these fields
     * are still null then.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLnControls != null && mBtnShare != null && mBtnViewOnMap != null && mBtnBack != null && mAppView != null) {
            outState.putInt("mLnControls", mLnControls.getVisibility());
            outState.putInt("mBtnShare", mBtnShare.getVisibility());
            outState.putInt("mBtnViewOnMap", mBtnViewOnMap.getVisibility());
            outState.putInt("mBtnBack", mBtnBack.getVisibility());
            outState.putInt("mAppView", mAppView.getVisibility());
        }
    }

    /**
     * Chooses the banner image from the primary-activity preference. select_activity and unknown
     * values both get the default image, and showReportSavedState repeats this mapping inline.
     */
    private void setAppImage() {
        if (mAppView != null) {
            String activity = PreferencesHelper.getPrimaryActivity();

            if (activity.equals(getString(R.string.select_activity))) {
                mAppView.setImageResource(R.drawable.wa_with_tagline);
            } else if (activity.equals("windsurf")) {
                mAppView.setImageResource(R.drawable.iw_with_tagline);
            } else if (activity.equals("kite")) {
                mAppView.setImageResource(R.drawable.ik_with_tagline);
            } else if (activity.equals("surf")) {
                mAppView.setImageResource(R.drawable.sf_with_tagline);
            } else if (activity.equals("fish")) {
                mAppView.setImageResource(R.drawable.fw_with_tagline);
            } else {
                mAppView.setImageResource(R.drawable.wa_with_tagline);
            }
        }
    }

    private void openShareDialog() {
        openNewShareDialog();
    }

    /**
     * Builds plain text and hands it to the system chooser. A stored narrative wins and is
     * followed by the link. Otherwise a sentence is built from the readings in preferred units.
     */
    private void openNewShareDialog() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);

        String description;

        if (!TextUtils.isEmpty(record.getNarrative())) {
            description = String.format("%s %s", record.getNarrative(), record.getLink());
        } else {
            // Humidity above zero selects the long sentence. Once an upload reply has been
            // applied, updateRecordWithServerResponse sets humidity to 0 for non-v2 records and
            // for the matching model, so those get the short one. Speeds use %.0f, so 12.4 and
            // 18.6 give "Winds are 12 to 19". Humidity goes through String.valueOf, so 54 prints
            // as "54.0%".
            if (record.getHumidity() > 0) {
                description = String.format("Winds are %.0f to %.0f %s from the %s. Temperature %.2f %s, Pressure %.2f %s, Humidity %s.",
                        PreferencesHelper.getSpeed(record.getSpeed()),
                        PreferencesHelper.getSpeed(record.getGust()),
                        PreferencesHelper.getSpeedUnits(),
                        WeatherUtils.getDirectionString(getActivity(), record.getDirection()),
                        PreferencesHelper.getTemperature(record.getTemperature()),
                        PreferencesHelper.getTempUnit(),
                        PreferencesHelper.getBarometricPressure(record.getPressure()),
                        PreferencesHelper.getPressureUnit(),
                        String.valueOf(record.getHumidity()) + "%");
            } else {
                description = String.format("Winds are %.0f to %.0f %s from the %s.",
                        PreferencesHelper.getSpeed(record.getSpeed()),
                        PreferencesHelper.getSpeed(record.getGust()),
                        PreferencesHelper.getSpeedUnits(),
                        WeatherUtils.getDirectionString(getActivity(), record.getDirection()));
            }

            // When a link is present it goes between the sentence and the user's comment.
            if (!TextUtils.isEmpty(record.getLink())) {
                description += " " + record.getLink() + " " + record.getComment();
            } else {
                description += " " + record.getComment();
            }
        }

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        shareIntent.setType("text/plain");
        // The chooser starts only while the activity is not finishing.
        if (!getActivity().isFinishing()) {
            getActivity().startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.select_an_action)));
        }
    }

    /**
     * The back press pops this screen before the progress is dismissed and the toast is shown, so
     * the activity is kept from before the pop, which detaches this fragment. If the fragment is
     * detached already, nothing happens.
     */
    private void showReportDeletedState() {
        if (isAdded() && getActivity() != null) {
            FragmentActivity activity = getActivity();
            activity.onBackPressed();
            mLoader.dismissProgress();
            Toast.makeText(activity, activity.getString(R.string.record_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline, it sends the no-connection notice and skips the server delete; the local row is
     * already gone by then. The delete is keyed by the report id and the unique identifier, and
     * its reply or failure is only logged.
     */
    private void deleteFromServer() {
        if (!isNetworkAvailable()) {
            notifyNoInternetConnection();
            return;
        }

        Call<Status> call = onsiteReportService.deleteOnsiteReport(
                record.getReport_id(),
                record.getUniqueIdentifier()
        );
        call.enqueue(new Callback<Status>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<Status> call, Response<Status> response) {
                Status body = response.body();
                Log.d("test!", "delete = " + body);
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<Status> call, Throwable t) {
                Log.e("deleteFromServer", "delete = ", t);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Hides the activity-owned arrow that the read-only branch shows, since that view would
        // otherwise stay on screen after this one is gone.
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.GONE);
        super.onDestroyView();
    }

    /**
     * Every path ends in showReportSavedState, which dismisses the progress that the Save click
     * showed: offline (after the notice), with no service, after any response, and after a
     * failure. Only a response, whatever its HTTP status, marks the report as sent and applies the
     * reply. The post carries the speed unit preference along with the report.
     */
    private void sendToServer(OnsiteReport report) {
        if (!isNetworkAvailable()) {
            notifyNoInternetConnection();
            showReportSavedState();
            return;
        }

        if (onsiteReportService == null) {
            showReportSavedState();
            return;
        }

        Call<ItemRecordServerResponce> itemResponseCall =
                onsiteReportService.postOnsiteReport(
                        PreferencesHelper.getSpeedPrefUnit(),
                        report
                );
        itemResponseCall.enqueue(new Callback<ItemRecordServerResponce>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<ItemRecordServerResponce> call, Response<ItemRecordServerResponce> response) {
                // The sent flag is set before the body is checked, so a reply without a body still
                // blocks a repost.
                mSendToServer = true;
                updateRecordWithServerResponse(response);
                showReportSavedState();
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<ItemRecordServerResponce> call, Throwable t) {
                showReportSavedState();
            }
        });
    }

    /**
     * Takes the reply's status message as the report link. With no body or an empty message the
     * record is left unchanged.
     */
    private void updateRecordWithServerResponse(Response<ItemRecordServerResponce> response) {
        ItemRecordServerResponce body = response.body();
        if (body == null) {
            return;
        }

        // can't do fpm narrative -- clear it if it was set
        if (PreferencesHelper.getSpeedPrefUnit().equalsIgnoreCase("fpm")) {
            // Blanking the reply's narrative here means an fpm report stores an empty narrative
            // below.
            body.setNarrative("");
        }

        String url = body.getStatus_message();

        if (!TextUtils.isEmpty(url)) {
            record.setLink(url);

            // The narrative is kept only for a v2 record when the connected station's name is null
            // or lacks the lowercased model string, the same rule onCreateView uses to show the
            // extra readings. Otherwise the narrative is cleared and humidity set to 0.
            if ((record.getDeviceDescription().equalsIgnoreCase("v2")) &&
                    ((WeatherStationSDK.getInstance(getActivity()).getDeviceName() == null) ||
                    !(WeatherStationSDK.getInstance(getActivity()).getDeviceName().contains("WFANO-01".toLowerCase())))) {
                record.setNarrative(body.getNarrative());
            } else {
                record.setNarrative("");
                record.setHumidity(0f);
            }
            record.setReport_id(body.getOnsite_report_id());

            // Updated through the application context, which does not depend on this fragment
            // still being attached when the reply arrives.
            DBAdapter.updateRecord(App.getInstance().getApplicationContext(), record);
        }
    }

    private void showReportSavedState() {
        // Does nothing once the fragment is detached. Otherwise it posts to the UI thread, so it
        // works from whichever thread calls it.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mLoader.dismissProgress();
                // A public report gets share, map, back and the app image. A private one gets
                // share, back and the private notice, with the map hidden.
                if (isToggleChecked) {
                    mLnControls.setVisibility(View.GONE);
                    mBtnShare.setVisibility(View.VISIBLE);
                    mBtnViewOnMap.setVisibility(View.VISIBLE);
                    mBtnBack.setVisibility(View.VISIBLE);
                    mAppView.setVisibility(View.VISIBLE);

                    String activity = PreferencesHelper.getPrimaryActivity();

                    if (activity.equals(getString(R.string.select_activity))) {
                        mAppView.setImageResource(R.drawable.wa_with_tagline);
                    } else if (activity.equals("windsurf")) {
                        mAppView.setImageResource(R.drawable.iw_with_tagline);
                    } else if (activity.equals("kite")) {
                        mAppView.setImageResource(R.drawable.ik_with_tagline);
                    } else if (activity.equals("surf")) {
                        mAppView.setImageResource(R.drawable.sf_with_tagline);
                    } else if (activity.equals("fish")) {
                        mAppView.setImageResource(R.drawable.fw_with_tagline);
                    } else {
                        mAppView.setImageResource(R.drawable.wa_with_tagline);
                    }

                } else {
                    mLnControls.setVisibility(View.GONE);
                    mBtnShare.setVisibility(View.VISIBLE);
                    mBtnViewOnMap.setVisibility(View.GONE);
                    mBtnBack.setVisibility(View.VISIBLE);
                    mTvReportIsPrivate.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void saveRecord() {
        // Writes the in-memory record, edits included, over the row that onCreateView added.
        DBAdapter.updateRecord(getActivity(), record);
        if (isToggleChecked) {
            // A public report is read back by its time and posted as stored, unless an earlier
            // save already got a reply. A private one goes straight to the saved state with no
            // upload.
            ItemRecord savedRecord = DBAdapter.getRecord(getActivity(), record.getTime());
            if (!mSendToServer) {
                sendToServer(new OnsiteReport(savedRecord));
            }
        } else {
            showReportSavedState();
        }
    }

    private boolean isNetworkAvailable() {
        // True only when there is an active network that reports itself connected. The service
        // lookup goes through the application context.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void notifyNoInternetConnection() {
        // The message goes out as a broadcast with the text under "msg" instead of being shown
        // here. It is skipped when the fragment has no activity.
        if (getActivity() != null) {
            Intent intent = new Intent("com.braravio.windmeter.sharing_via_facebook");
            intent.putExtra("msg", getString(R.string.no_internet_connection));
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private String removeEnter(String inputString) {
        // Collapses each run of two or more newlines into one, so "a\n\n\nb" becomes "a\nb";
        // single newlines are kept.
        return inputString.replaceAll("(\\n){2,}", "\n");
    }

    public boolean isFromMain() {
        return mFromMain;
    }

    /**
     * Returns the current mode, which is ITEM_FROM_LIST once Save has been tapped on a new report.
     */
    public int getItemMode() {
        return mItemMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dialog.onActivityResult(requestCode, resultCode, data);
    }
}
