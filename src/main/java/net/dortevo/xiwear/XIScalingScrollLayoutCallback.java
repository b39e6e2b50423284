/*
 * Shrinks and fades list rows as they move into a band at the top or bottom of a wearable list,
 * after each row is laid out. For each row that is a ViewGroup, direct children matching
 * mLayoutID, or all of them when it is INVALID_LAYOUT_ID, get a scale and alpha computed from the
 * row's centre. Centres between the bands give full size and opacity; inside a band a ratio of the
 * distance is lifted toward 1 and clamped to minimums.
 */
package net.dortevo.xiwear;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import annotation.ModelMarker;

import androidx.wear.widget.WearableLinearLayoutManager;

@ModelMarker
public class XIScalingScrollLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {
    private static final float MAX_CHILD_SCALE = 1.0f;
    private static final float MIN_CHILD_SCALE = 0.65f;
    private static final float MAX_SCALE_RANGE = 1.0f;
    private static final float MIN_SCALE_RANGE = 0.4f;
    private static final float MAX_ALPHA_RANGE = 1.0f;
    private static final float MIN_ALPHA_RANGE = 0.7f;
    private static final float MIN_ALPHA_VALUE = 0.5f;
    public static final int INVALID_LAYOUT_ID = -1;
    private int mLayoutID;
    /**
     * mDisplay and mSize are compared with getY values, so they are pixel positions in the parent;
     * mSize is the length of each edge band.
     */
    private int mDisplay;
    private int mSize;

    public XIScalingScrollLayoutCallback(int layoutid, int size, int display) {
        super();
        this.mLayoutID = layoutid;
        this.mDisplay = display;
        this.mSize = size;
    }

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                View childview = group.getChildAt(i);
                if ((mLayoutID == INVALID_LAYOUT_ID) || (childview.getId() == mLayoutID)) {
                    // Position comes from the row, not from childview, so every matching view in
                    // one row gets the same scale and alpha.
                    float childPosition = child.getY();
                    float childCenter = childPosition + (child.getHeight() / 2f);
                    // Example: mDisplay 400, mSize 100 and row height 60 give displayCenter 200
                    // and childCenterStart 230, so rows centred strictly between 100 and 230 are
                    // drawn full size.
                    float displayCenter = mDisplay - mSize * 2;
                    float childCenterStart = displayCenter + (child.getHeight() / 2f);
                    if (childCenter > mSize && childCenter < childCenterStart) {
                     
                        childview.setScaleX(MAX_CHILD_SCALE);
                        childview.setScaleY(MAX_CHILD_SCALE);
                        
                        if ( childview instanceof ViewGroup ) {
                            ViewGroup childgroup = (ViewGroup) childview;
                            childview.setAlpha(MAX_ALPHA_RANGE);
							for (int j=0;j < childgroup.getChildCount();j++) {
								childgroup.getChildAt(j).setAlpha(MAX_ALPHA_RANGE);
							}
                        }
						
                    } else {
                        // Near an edge: shrink and fade in proportion to the distance into the edge band
                        float scale = MAX_SCALE_RANGE;
                        float alpha = MAX_ALPHA_RANGE;
                        // With mSize 0, scale and alpha stay 1 and no division by zero happens.
                        if (mSize != 0) {
                            boolean isRightHalf = false;
                            if (childCenter >= childCenterStart) {
                                isRightHalf = true;
                                childCenter -= (childCenterStart);
                            }
                            // Top band: centre 50 with mSize 100 gives 0.5. Bottom band: centre
                            // 280 is 50 past 230, gives 0.5 and is flipped below, so the ratio
                            // falls nearer the bottom edge.
                            scale = childCenter / mSize;
                            alpha = childCenter / mSize;
                            if (isRightHalf) {
                                scale = 1.0f - scale;
                                alpha = 1.0f - alpha;
                            }
                            // Restores 60% of the gap to 1 for scale and 30% for alpha: a ratio of
                            // 0.5 becomes 0.8 and 0.65.
                            scale = scale + (1.0f - scale) * (MAX_SCALE_RANGE - MIN_SCALE_RANGE);
                            alpha = alpha + (1.0f - alpha) * (MAX_ALPHA_RANGE - MIN_ALPHA_RANGE);
                        }

                        // A row centred at 0 gives 0.6 and 0.3, raised to 0.65 and 0.5; bottom
                        // ratios above 1 turn negative and are raised to the same floors.
                        float childScale = Math.max(Math.min(scale, MAX_CHILD_SCALE),
                                MIN_CHILD_SCALE);
                        float childAlpha = Math.max(alpha, MIN_ALPHA_VALUE);
                        childview.setScaleX(childScale);
                        childview.setScaleY(childScale);

                        // Alpha is set only when childview is a ViewGroup, on it and its direct
                        // children; a plain view still gets the scale.
                        if ( childview instanceof ViewGroup ) {
                            ViewGroup childgroup = (ViewGroup) childview;
                            childview.setAlpha(childAlpha);
							for (int j=0;j < childgroup.getChildCount();j++) {
								childgroup.getChildAt(j).setAlpha(childAlpha);
							}
                        }
						
                    }
                }
            }
        }
    }
}
