package com.braravio.windmeter.ui.fragments;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.braravio.windmeter.entities.ItemRecord;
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
     * An edit screen keeps a copy of the record that it edits in its arguments, so that the screen
     * that the system recreates, after a rotation or a restart, has the record again.
     */
    protected void keepRecord(ItemRecord record) {
        Bundle bundle = new Bundle();
        record.fillBundle(bundle);
        setArguments(bundle);
    }

    protected ItemRecord keptRecord() {
        ItemRecord record = new ItemRecord();
        record.fromBundle(getArguments());
        return record;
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
