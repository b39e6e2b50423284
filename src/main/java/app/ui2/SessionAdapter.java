/*
 * Feeds a RecyclerView of sessions drawn as round icon buttons sized from itemWidth. Each bind
 * takes the session at the position, or a freshly built DeviceInfo for the single placeholder cell
 * shown when the list is empty. It renders either a placeholder picture or the session's avatar
 * with a text drawn by drawCircularText, shows a small marker when the session has channel states,
 * and attaches a SessionClickListener. Set sessions before layout, comparator before
 * refresh(true), and itemWidth before binding.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.ByteArrayObject;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCSize;
import net.dortevo.xctool.XCXID;
import net.dortevo.ximobile.XIImageButton;

import app.check.AppUtils;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.host.SessionHost;
import app.messages.ui.ImageUtils;
import common.SessionComparator;

public final class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by SessionClickListener at click time; while it is null, taps do nothing.
     */
    public SessionHost host;
    public SessionComparator comparator;
    /**
     * Raw list of DeviceInfo; bind casts each element, so any other type fails with
     * ClassCastException.
     */
    public ArrayList sessions;
    /**
     * Cell width that every icon size is derived from; while it is 0, icon and marker are both
     * sized 0.
     */
    public float itemWidth;

    @Override
    public final int getItemCount() {
        int size = sessions.size();
        // An empty list still shows one placeholder cell
        return size == 0 ? 1 : size;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SessionCellViewHolder holder = (SessionCellViewHolder)viewHolder;
        // With an empty list the placeholder cell binds a new DeviceInfo instead of reading
        // position 0.
        int size = sessions.size();
        DeviceInfo session = new DeviceInfo();
        if (size != 0) {
            session = (DeviceInfo)sessions.get(position);
        }
        XIImageButton icon = holder.iconButton;
        final ImageView multi = holder.multiIcon;
        ConstraintLayout.LayoutParams lpIc = (ConstraintLayout.LayoutParams)icon.getLayoutParams();
        float size_w_scale = 0.65f;
        // The icon takes 65% of the cell. For example, itemWidth 200 gives a 130 by 130 icon.
        float size_s = itemWidth * size_w_scale;
        int size_i = (int)size_s;
        lpIc.height = size_i;
        lpIc.width = size_i;
        icon.setLayoutParams(lpIc);

        float multi_w_scale = 0.49f;
        float multi_size_s = size_s * multi_w_scale;
        ConstraintLayout.LayoutParams lpMu = (ConstraintLayout.LayoutParams)multi.getLayoutParams();
        // Continuing the example: 130 × 0.49 / 2 = 31.85, so circleRadius becomes 31.
        lpMu.circleRadius = (int)(multi_size_s / 2.0f);
        // The marker's own side is 1/18 of the icon: 130 / 18 = 7.2, truncated to 7 pixels.
        float multi_w_scale2 = size_s / 18.0f;
        int multi_size_i = (int)multi_w_scale2;
        lpMu.height = multi_size_i;
        lpMu.width = multi_size_i;
        multi.setLayoutParams(lpMu);

        XCXID localID = session.localId;
        // An empty local ID selects the placeholder drawing; any other ID takes the avatar path.
        if (localID.isEmpty()) {
            Context context = icon.getContext();
            Bitmap src = ImageUtils.decodeRawResource(context, "icon_streamer");
            int color = context.getColor(R.color.colorLogo);
            int wb = src.getWidth();
            int hb = src.getHeight();
            float cx = (float)wb / 2.0f;
            float cy = (float)hb / 2.0f;
            // Halving with truncation shrinks the picture before drawing: a 100 by 80 source is
            // scaled to 50 by 40.
            int we = (int)cx;
            int he = (int)cy;
            Bitmap scaled = src;
            if (wb != we || hb != he) {
                XCSize newSize = new XCSize(we, he);
                scaled = Bitmap.createScaledBitmap(src, newSize.width, newSize.height, false);
            }
            Bitmap bg = ImageUtils.createColorBitmap(wb, hb, color);
            Canvas canvas = new Canvas(bg);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // The offsets centre the half-size picture on a background the size of the source:
            // (100 - 50) / 2 = 25 and (80 - 40) / 2 = 20.
            float offX = (float)(wb - we) / 2.0f;
            float offY = (float)(hb - he) / 2.0f;
            canvas.drawBitmap(scaled, offX, offY, paint);
            Bitmap full = ImageUtils.drawCircularText(bg, context.getString(R.string.No_streamers));
            Bitmap circle = ImageUtils.toRoundedBitmap(full);
            icon.setImageBitmap(circle);
        }
        else {
            Context context = icon.getContext();
            Bitmap bitmap;
            ByteArrayObject avatar = session.avatar;
            byte[] avatarBytes;
            // A null avatar, or one with zero bytes, falls back to an initials bitmap in the
            // session's colour; the null test comes first, so bytes is read only from a non-null
            // avatar.
            if (avatar != null && (avatarBytes = avatar.bytes).length != 0) {
                bitmap = ImageUtils.decodeBytes(avatarBytes);
            }
            else {
                String initials = AppUtils.getInitials(session);
                bitmap = ImageUtils.createInitialsBitmap(initials, ImageUtils.avatarColor(session), 0.2f);
            }
            // Both avatar sources go through cropAndScale to 320 by 320 before the display name is
            // drawn and the result is rounded.
            XCSize newSize = new XCSize(320, 320);
            bitmap = ImageUtils.cropAndScale(bitmap, newSize);
            String name = AppUtils.buildDisplayName(session);
            Bitmap full = ImageUtils.drawCircularText(bitmap, name);
            Bitmap circle = ImageUtils.toRoundedBitmap(full);
            icon.setImageBitmap(circle);
        }
        // The marker is set in both directions because a recycled holder keeps the visibility of
        // the last cell it showed.
        if (!session.channelStates.isEmpty()) {
            multi.setVisibility(View.VISIBLE);
        }
        else {
            multi.setVisibility(View.GONE);
        }
        // A new listener on each bind captures the session shown now, so a recycled cell does not
        // act on an earlier session.
        icon.setOnClickListener(new SessionClickListener(this, position, session));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wear_cell_session, parent, false);
        // There is one view type, so viewType is ignored; both child views are looked up once here
        // and reused on every bind.
        SessionCellViewHolder holder = new SessionCellViewHolder(v);
        holder.iconButton = v.findViewById(R.id.wear_cell_session_icon);
        holder.multiIcon = v.findViewById(R.id.wear_cell_session_multi);
        return holder;
    }

    /**
     * Collections.sort reorders sessions in place, so every reference to this same list sees the
     * new order.
     */
    public final void refresh(boolean refill) {
        if (refill) {
            // Sorting happens only on a refill, and notifyDataSetChanged() is called either way.
            Collections.sort(sessions, comparator);
        }
        notifyDataSetChanged();
    }
}
