/*
 * Button that shows its disabled state by rewriting the alpha byte of its current text color.
 */
package net.dortevo.ximobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import annotation.ModelMarker;

@SuppressLint("AppCompatCustomView")
@ModelMarker
public class XIButton extends Button {
    public XIButton (Context context ) {
        super( context );
    }

    public XIButton (Context context, AttributeSet attrs ) {
        super( context, attrs );
    }
    
    public XIButton (Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle);
    }

    @Override
    public void setEnabled ( boolean enabled )
    {
        // The color changes only on a real state change, so repeated calls leave it alone.
        // Example: 0xff3366cc disabled becomes 0x3f3366cc and returns to 0xff3366cc when enabled.
        // A single color replaces any state-dependent text colors.
        if( isEnabled() != enabled ) {
            int colorClearMask = 0x00ffffff;
            int colorEnableAlpha = 0xff000000;
            int colorDisableAlpha = 0x3f000000;
            int currentColor = getCurrentTextColor();
            // clear alpha
            currentColor &= colorClearMask;
            currentColor |= enabled ? colorEnableAlpha : colorDisableAlpha;
            setTextColor( currentColor );
        }

        // Runs last, so the check above still compares against the old state.
        super.setEnabled(enabled);
    }

}
