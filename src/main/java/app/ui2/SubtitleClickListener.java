/*
 * Reacts to a tap on a section cell: a non-empty header is opened as a web link, otherwise the tap
 * goes to the adapter's action listener.
 */
package app.ui2;

import android.support.v4.media.session.a_2;
import android.view.View;

import app.messages.ui.SectionItem;
import app.ui.UiUtils;

public final class SubtitleClickListener implements View.OnClickListener {
  public final CellAdapter adapter;
  public final SectionItem subtitle;
  public final DetailViewHolder holder;
  public final int position;

  public SubtitleClickListener(CellAdapter adapter, SectionItem subtitle, DetailViewHolder holder, int position) {
    this.adapter = adapter;
    this.subtitle = subtitle;
    this.holder = holder;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    String navUrl = subtitle.header;
    // The header must not be null, and when it is opened as a link the listener is not told of the
    // tap.
    if (!navUrl.isEmpty()) {
      a_2.logDebug("k0", "fillSubtitleHolder open url " + navUrl);
      UiUtils.openWebLink(holder.container.getContext(), navUrl);
      return;
    }
    ActionListener listener = adapter.listener;
    if (listener != null) listener.onActionSelected(position, subtitle);
  }
}
