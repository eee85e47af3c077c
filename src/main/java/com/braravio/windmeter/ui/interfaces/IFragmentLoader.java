package com.braravio.windmeter.ui.interfaces;

import androidx.fragment.app.Fragment;

/**
 * The host of the app's screens: it shows a screen, the screen of a menu or settings row, and a
 * progress dialog.
 */
public interface IFragmentLoader {
    void loadFragment(Fragment fragment);

    void loadFragment(int viewId);

    void showProgress(String message);

    void dismissProgress();
}
