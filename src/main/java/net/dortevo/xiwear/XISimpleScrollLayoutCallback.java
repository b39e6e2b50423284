/*
 * Layout callback whose onLayoutFinished does nothing, so rows get no scale or alpha change.
 */
package net.dortevo.xiwear;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import annotation.ModelMarker;

import androidx.wear.widget.WearableLinearLayoutManager;

@ModelMarker
public class XISimpleScrollLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {

    }
}
