package app.ui2;

import android.support.v4.media.session.a_2;
import android.view.View;

import app.dialog.ResponseCallback;
import app.messages.ui.BaseItem;
import net.obvalia.wearable.VideoActivity;

/// Callback host: implements VideoActivity dialog/list callback interfaces.
public final class VideoCallbacks implements ResponseCallback, ActionListener {
  public final VideoActivity activity;

  public VideoCallbacks(VideoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDialogAction() {
    // dialog is cleared before finishing, so the activity no longer holds the dismissed
    // dialog.
    activity.dialog = null;
    activity.finish();
  }

  @Override
  public void onActionSelected(int position, BaseItem item) {
    // Only items of type 7 hide the info list. Other selections are ignored here.
    if (item.type == 7) {
      a_2.logDebug("VideoActivity", "hide recycle view from position");
      activity.infoList.setVisibility(View.GONE);
    }
  }
}
