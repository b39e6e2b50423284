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
    // downloadProgress holds the last shown percentage here, so an unchanged value skips redrawing.
    // Progress 42 shows ": 42%".
    if (holder.activity.downloadProgress == progress) return;
    holder.activity.downloadProgress = progress;
    holder.activity.showDialog(
        holder.activity.getString(R.string.Downloading_update_file) + ": " + holder.activity.downloadProgress + "%",
        3);
  }
}
