/*
 * Image button that dims its image when disabled, lowering the alpha from 255 to 63.
 */
package net.dortevo.ximobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import annotation.ModelMarker;

@SuppressLint("AppCompatCustomView")
@ModelMarker
public class XIImageButton extends ImageButton {
    public XIImageButton (Context context ) {
        super( context );
    }

    public XIImageButton (Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    
    public XIImageButton (Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    @Override
    public void setEnabled ( boolean enabled )
    {
        // The alpha changes only on a real state change and overrides any image alpha set earlier.
        // The background is not dimmed.
        if( isEnabled() != enabled ) {
            int enabledAlpha  = 255; 
            int disabledAlpha = 63;
            setImageAlpha( enabled ? enabledAlpha  : disabledAlpha );
        }

        super.setEnabled(enabled);
    }

}
