package com.braravio.windmeter.ui.fragments;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.braravio.windmeter.ui.interfaces.IFragmentLoader;

/**
 * mLoader is set here only when the host implements IFragmentLoader, so subclasses should expect
 * null.
 */
public class BaseFragment extends Fragment {
    protected IFragmentLoader mLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IFragmentLoader) {
            mLoader = (IFragmentLoader) activity;
        }
    }

    /**
     * Only BitmapDrawable backgrounds get repeat tiling. A null or any other drawable is left
     * untouched. Without mutate, the tile mode would also change other views sharing that
     * drawable's state.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }
}
