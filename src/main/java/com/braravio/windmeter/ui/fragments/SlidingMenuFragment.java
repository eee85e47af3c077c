/*
 * Builds the sliding menu: eight buttons that all share one listener, which passes the clicked
 * button's view id to mLoader, plus a label showing the app's version name.
 */
package com.braravio.windmeter.ui.fragments;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braravio.windmeter.R;
import com.braravio.windmeter.ui.widgets.TypefacedTextView;

/**
 * Fragment that displays the sliding menu
 *
 */
public class SlidingMenuFragment extends BaseFragment {
    private Button mBtnTakeReading, mBtnSettings, mBtnHistory, mBtnGetWindMeter, mBtnCompatibleApps, mBtnHelpFAQ, mBtnDeveloperInquiry, mBtnSupport;
    private TypefacedTextView versionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sliding_menu, container, false);

        //Set the view and the onClickListener for all the menu buttons
        mBtnTakeReading = (Button) rootView.findViewById(R.id.btnReading);
        mBtnSettings = (Button) rootView.findViewById(R.id.btnSettings);
        mBtnHistory = (Button) rootView.findViewById(R.id.btnHistory);
        mBtnGetWindMeter = (Button) rootView.findViewById(R.id.btnGetWindMeter);
        mBtnCompatibleApps = (Button) rootView.findViewById(R.id.btnCompatibleApps);
        mBtnHelpFAQ = (Button) rootView.findViewById(R.id.btnHelpFAQ);
        mBtnDeveloperInquiry = (Button) rootView.findViewById(R.id.btnDeveloperInquiry);
        mBtnSupport = (Button) rootView.findViewById(R.id.btnSupport);

        // One listener serves every menu button. The button's view id alone picks the screen, and
        // nothing happens when mLoader is null.
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoader != null) {
                    mLoader.loadFragment(view.getId());
                }
            }
        };
        mBtnTakeReading.setOnClickListener(menuClickListener);
        mBtnSettings.setOnClickListener(menuClickListener);
        mBtnHistory.setOnClickListener(menuClickListener);
        mBtnHelpFAQ.setOnClickListener(menuClickListener);
        mBtnGetWindMeter.setOnClickListener(menuClickListener);
        mBtnCompatibleApps.setOnClickListener(menuClickListener);
        mBtnDeveloperInquiry.setOnClickListener(menuClickListener);
        mBtnSupport.setOnClickListener(menuClickListener);

        //Set the app version information
        try {
            versionTextView = (TypefacedTextView) rootView.findViewById(R.id.tvVersion);
            // Looks up this app's own package with flags 0, which is enough to read versionName.
            PackageInfo pInfo = rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0);
            String version = pInfo.versionName;

            versionTextView.setText(version);
        } catch (Exception e) {
            //The version label is left unset if the lookup fails
        }

        return rootView;
    }
}
