package app.ui2;

import net.obvalia.wearable.UpdateActivity;

/// Holds the update activity for posted progress runnables.
public final class UpdateActivityHolder {
  /**
   * Final, so every runnable built from one holder targets the same activity.
   */
  public final UpdateActivity activity;

  public UpdateActivityHolder(UpdateActivity activity) {
    this.activity = activity;
  }
}
