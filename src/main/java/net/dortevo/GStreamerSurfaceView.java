package net.dortevo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import annotation.ModelMarker;

/**
 * The surface the engine renders a received video into. VideoActivity's layout inflates it and the
 * activity sizes it.
 */
@ModelMarker
public class GStreamerSurfaceView extends SurfaceView {
    public GStreamerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
