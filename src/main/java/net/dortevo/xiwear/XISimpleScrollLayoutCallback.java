package net.dortevo.xiwear;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import annotation.ModelMarker;

import app.check.AppUtils;

@ModelMarker
public class XISimpleScrollLayoutCallback extends AppUtils {

    /**
     * Leaves every item unchanged, with no scaling or fading.
     */
    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {

    }
}
