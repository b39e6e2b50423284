package app.ui2;

import android.support.v4.media.session.a_2;
import android.window.OnBackInvokedCallback;

import net.obvalia.wearable.VideoActivity;
import net.dortevo.xctool.XCCenterAction;

public final class VideoBackInvokeListener implements OnBackInvokedCallback {
  public final VideoActivity activity;

  public VideoBackInvokeListener(VideoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onBackInvoked() {
    a_2.logDebug("VideoActivity", "onBackInvoked");
    // While dismissOverlays closes an open overlay, back stops there. Otherwise the channel is
    // unbound, and the activity is not finished here.
    if (!activity.dismissOverlays()) return;
    a_2.logDebug("VideoActivity", "onBackInvoked unbind");
    XCCenterAction.getInstance().connectorChannelUnbind(activity.channelId);
  }
}
