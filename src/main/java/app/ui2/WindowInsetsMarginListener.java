/*
 * Pads the video screen's menu bar by the system window insets each time insets are applied.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.obvalia.wearable.VideoActivity;

public final class WindowInsetsMarginListener implements View.OnApplyWindowInsetsListener {
  public final VideoActivity activity;

  public WindowInsetsMarginListener(VideoActivity activity) {
    this.activity = activity;
  }

  @Override
  public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
    // The cast needs the menu bar to sit in a ConstraintLayout.
    ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) activity.menuBar.getLayoutParams();
    lp.setMargins(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    v.setLayoutParams(lp);
    // Insets are returned unchanged, so they are not consumed here.
    return insets;
  }
}
