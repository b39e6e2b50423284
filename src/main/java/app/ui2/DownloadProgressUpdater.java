package app.ui2;

import net.alfacastx.wearos.R;

/// Shows the current download progress in the update activity.
public final class DownloadProgressUpdater implements Runnable {
  public final UpdateActivityHolder holder;
  public final long progress;

  public DownloadProgressUpdater(UpdateActivityHolder holder, long progress) {
    this.holder = holder;
    this.progress = progress;
  }

  @Override
  public void run() {
    if (holder.activity.state == 7) return;
    // startTime holds the last shown percentage here, so an unchanged value skips redrawing.
    // Progress 42 shows ": 42%".
    if (holder.activity.startTime == progress) return;
    holder.activity.startTime = progress;
    holder.activity.showDialog(
        holder.activity.getString(R.string.Downloading_update_file) + ": " + holder.activity.startTime + "%",
        3);
  }
}
