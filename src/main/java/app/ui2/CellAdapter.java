/*
 * Feeds a RecyclerView with rows built from a fixed list of item objects, using one row layout per
 * item class. The constructor copies the list and precomputes a parallel list of ripple background
 * ids. getItemViewType maps each item's class to a number, onCreateViewHolder inflates the
 * matching layout and fills the holder's view fields, and onBindViewHolder pushes the item's text,
 * image and listeners into those views. Rows that react to taps or edits get fresh listener
 * objects holding this adapter and the row position. replaceItem swaps an item in place, and
 * refreshItem asks the RecyclerView to bind that row again.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.ImageSource;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.EditTextItem;
import app.messages.ui.PhotoItem;
import app.messages.ui.PlainItem;
import app.messages.ui.SectionItem;
import app.messages.ui.SimpleItem;
import net.alfacastx.wearos.R;

import androidx.recyclerview.widget.RecyclerView;
import listeners.ChannelClickListener;

public final class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ActionListener listener = null;
    public ChannelClickListener clickListener = null;
    /**
     * The adapter's own copy of the caller's list, made with the ArrayList copy constructor, so
     * adding to or removing from the caller's list later does not change the rows. Each row is
     * bound from the BaseItem at its adapter position.
     */
    public final ArrayList items;
    /**
     * Holds a drawable resource id for the item at the same index, or -1 when the row gets no
     * background. It is filled once in the constructor, and replaceItem does not change it.
     */
    public final ArrayList backgrounds;

    public CellAdapter(ArrayList itemList) {
        items = new ArrayList(itemList);

        // Section items get a ripple background shaped by whether their neighbours are section items too
        boolean topItem = false;
        backgrounds = new ArrayList();
        // For items [Simple, Section, Section, Section, Simple], index 1 has no section above and
        // one below, so it gets the up ripple. Index 2 has sections on both sides and gets the
        // plain menu ripple. Index 3 has one above and none below, so it gets the down ripple. A
        // lone section item gets the round ripple, and the rest get -1.
        for (int i = 0; i < items.size(); i++) {
            boolean upItem = items.get(i) instanceof SectionItem;
            if (upItem) {
                int nextPosition = i + 1;
                boolean downItem = false;
                // The neighbour is read from the passed list, which holds the same elements as the
                // copy. The last item has nothing below it, so downItem stays false.
                if (nextPosition < itemList.size()) {
                    downItem = itemList.get(nextPosition) instanceof SectionItem;
                }
                int backgroundResource;
                if (topItem) {
                    if (downItem) {
                        backgroundResource = R.drawable.wear_ripple_menu_item;
                    } else {
                        backgroundResource = R.drawable.wear_ripple_down_menu_item;
                    }
                } else {
                    if (downItem) {
                        backgroundResource = R.drawable.wear_ripple_up_menu_item;
                    } else {
                        backgroundResource = R.drawable.wear_ripple_round_menu_item;
                    }
                }
                backgrounds.add(backgroundResource);
            } else {
                // -1 tells onBindViewHolder to clear the background instead of loading a drawable.
                backgrounds.add(-1);
            }
            // This runs for every item, so a non-section item between two sections resets topItem
            // and ends the run.
            topItem = upItem;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof IconItem) {
            return 0;
        }
        else if (items.get(position) instanceof SectionItem) {
            return 1;
        }
        else if (items.get(position) instanceof SimpleItem) {
            return 2;
        }
        else if (items.get(position) instanceof PhotoItem) {
            return 3;
        }
        else if (items.get(position) instanceof EditTextItem) {
            return 4;
        }
        else if (items.get(position) instanceof PlainItem) {
            return 5;
        }
        else if (items.get(position) instanceof LabelItem) {
            return 6;
        }
        return -2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int appearance;
        int itemType = getItemViewType(position);
        // The background is set before the per-type switch. Types 2 to 6 clear it again, and
        // IconItem rows always carry -1, so only section rows keep a ripple.
        appearance = (int)backgrounds.get(position);
        BaseViewHolder baseViewHolder = (BaseViewHolder)holder;
        BaseItem item = (BaseItem) items.get(position);

        if (appearance == -1) {
            baseViewHolder.container.setBackground(null);
        } else {
            baseViewHolder.container.setBackground(
                    baseViewHolder.container.getContext().getDrawable(appearance));
        }
        switch (itemType) {
            case 0: {
                // A holder or item of an unexpected class makes the case stop, leaving the row as
                // it was rather than throwing on the cast.
                if (!(holder instanceof TextImageViewHolder)) { break; }
                TextImageViewHolder textImageViewHolder = (TextImageViewHolder)holder;
                if (!(item instanceof IconItem)) { break; }
                IconItem iconItem = (IconItem)item;
                ImageView iconView = textImageViewHolder.imageView;
                ImageSource iconImage = iconItem.image;
                TextView titleView = textImageViewHolder.textView;
                // The bitmap is loaded again on every bind, and a null result hides the icon. Both
                // branches set visibility because a recycled holder may still carry the state of
                // the row it showed before.
                Bitmap bitmap = iconImage.loadBitmap(iconView.getContext());
                if (bitmap != null) {
                    iconView.setImageBitmap(ImageUtils.toRoundedBitmap(bitmap));
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                // An empty title hides the text view so it takes no space.
                if (!(iconItem.title.toString().isEmpty())) {
                    titleView.setText(iconItem.title.getSpannable(), TextView.BufferType.SPANNABLE);
                    titleView.setVisibility(View.VISIBLE);
                }
                else {
                    titleView.setVisibility(View.GONE);
                }
                break;
            }

            case 1: {
                if (!(holder instanceof DetailViewHolder)) { break; }
                DetailViewHolder detailViewHolder = (DetailViewHolder)holder;
                if (!(item instanceof SectionItem)) { break; }
                SectionItem sectionItem = (SectionItem)item;
                ImageView iconView = detailViewHolder.icon;
                ImageSource iconImage = sectionItem.image;
                TextView titleView = detailViewHolder.title;
                TextView subtitleView = detailViewHolder.subtitle;
                // This follows the same pattern as the icon row: a null bitmap hides the icon and
                // gives the space to the text.
                Bitmap bitmap = iconImage.loadBitmap(iconView.getContext());
                if (bitmap != null) {
                    iconView.setImageBitmap(ImageUtils.toRoundedBitmap(bitmap));
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                if (!(sectionItem.title.toString().isEmpty())) {
                    titleView.setText(sectionItem.title.getSpannable(), TextView.BufferType.SPANNABLE);
                    titleView.setVisibility(View.VISIBLE);
                }
                else {
                    titleView.setVisibility(View.GONE);
                }
                // The subtitle is shown or hidden on its own, so a section row can show a title
                // only, a subtitle only, both or neither.
                if (!(sectionItem.subtitle.toString().isEmpty())) {
                    subtitleView.setText(sectionItem.subtitle.getSpannable(), TextView.BufferType.SPANNABLE);
                    subtitleView.setVisibility(View.VISIBLE);
                }
                else {
                    subtitleView.setVisibility(View.GONE);
                }
                // A new listener is made on each bind so that it holds this row's item, holder and
                // position rather than those of an earlier row.
                detailViewHolder.container.setOnClickListener(
                        new SubtitleClickListener(this, sectionItem, detailViewHolder, position));
                break;
            }

            case 2: {
                if (!(holder instanceof TitleViewHolder)) { break; }
                TitleViewHolder titleViewHolder = (TitleViewHolder)holder;
                if (!(item instanceof SimpleItem)) { break; }
                SimpleItem simpleItem = (SimpleItem)item;
                titleViewHolder.container.setBackground(null);
                titleViewHolder.title.setText(simpleItem.title.getSpannable(), TextView.BufferType.SPANNABLE);
                // -1 means no colour was given, so the colorText resource is used. Any other value
                // is passed to getColor as a colour resource id.
                if (simpleItem.textColor == -1) {
                    titleViewHolder.title.setTextColor(
                            titleViewHolder.container.getContext().getColor(R.color.colorText));
                } else {
                    titleViewHolder.title.setTextColor(
                            titleViewHolder.container.getContext().getColor(simpleItem.textColor));
                }
                
                // The listener keeps the bind-time position and the item. The last argument
                // differs from the button case, which passes 0.
                titleViewHolder.container.setOnClickListener(
                        new ItemClickListener(this, position, simpleItem, 1));
                break;
            }

            case 3: {
                if (!(holder instanceof ItemViewHolder)) { break; }
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                if (!(item instanceof PhotoItem)) { break; }
                PhotoItem photoItem = (PhotoItem) item;
                ViewGroup photoContainer = itemViewHolder.container;
                TextView nameView = itemViewHolder.name;
                photoContainer.setBackground(null);
                ImageSource photoIcon = photoItem.image;
                ImageView photoImageView = itemViewHolder.icon;
                Bitmap bitmap = photoIcon.loadBitmap(photoImageView.getContext());
                if (bitmap != null) {
                    // Only enabled photos are rounded; disabled ones show the bitmap as loaded.
                    if (photoItem.enabled) {
                        photoImageView.setImageBitmap(ImageUtils.toRoundedBitmap(bitmap));
                    } else {
                        photoImageView.setImageBitmap(bitmap);
                    }
                    photoImageView.setVisibility(View.VISIBLE);
                    // The layout size is changed only when iconSize reports valid dimensions.
                    if (photoItem.iconSize.isValid()) {
                        photoImageView.getLayoutParams().width = photoItem.iconSize.width;
                        photoImageView.getLayoutParams().height = photoItem.iconSize.height;
                    }
                } else {
                    photoImageView.setVisibility(View.GONE);
                }
                if (!(photoItem.title.toString().isEmpty())) {
                    nameView.setText(photoItem.title.getSpannable(), TextView.BufferType.SPANNABLE);
                    nameView.setVisibility(View.VISIBLE);
                }
                else {
                    nameView.setVisibility(View.GONE);
                }
                break;
            }

            case 4: {
                if (!(holder instanceof EditTextViewHolder)) { break; }
                EditTextViewHolder editTextViewHolder = (EditTextViewHolder)holder;
                if (!(item instanceof EditTextItem)) { break; }
                EditTextItem editItem = (EditTextItem)item;
                editTextViewHolder.container.setBackground(null);
                // A recycled row first drops the watcher of the item it showed before.
                editTextViewHolder.editText.removeTextChangedListener(editTextViewHolder.textWatcher);
                editTextViewHolder.editText.setVisibility(View.VISIBLE);
                // The hint and focus are set only when the title has text, so a null or empty
                // title skips both.
                if ((editItem.title != null) && !(editItem.title.toString().isEmpty())) {
                    editTextViewHolder.editText.setHint(editItem.title.getSpannable());
                    editTextViewHolder.editText.requestFocus();
                }
                if ((editItem.subtitle != null) && !(editItem.subtitle.toString().isEmpty())) {
                    editTextViewHolder.editText.setText(editItem.subtitle.getSpannable(), TextView.BufferType.SPANNABLE);
                    // This puts the cursor after the last character: a subtitle of "abc" gives
                    // selection 3.
                    editTextViewHolder.editText.setSelection(editItem.subtitle.toString().length());
                    editTextViewHolder.editText.setInputType(editItem.inputType);
                    editTextViewHolder.editText.setTag(editTextViewHolder);
                } else {
                    // The text is cleared so a recycled row does not show the previous item's
                    // text.
                    editTextViewHolder.editText.setText("");
                    editTextViewHolder.editText.setInputType(editItem.inputType);
                }
                // The new watcher is attached only after the text is set, so filling the field
                // during binding is not reported as an edit.
                editTextViewHolder.textWatcher = new SpanTextWatcher(this, position);
                editTextViewHolder.editText.addTextChangedListener(editTextViewHolder.textWatcher);
                // Editor actions such as the keyboard's done key go to a listener bound to this
                // row's position.
                editTextViewHolder.editText.setOnEditorActionListener(new EditorActionListener(this, position));
                break;
            }

            case 5: {
                if (!(holder instanceof TwoTextViewHolder)) { break; }
                TwoTextViewHolder twoTextViewHolder = (TwoTextViewHolder)holder;
                if (!(item instanceof PlainItem))  { break; }
                PlainItem plainItem = (PlainItem)item;
                ViewGroup detailsContainer = twoTextViewHolder.container;
                TextView detailsSubtitle = twoTextViewHolder.subtitleView;
                TextView detailsTitle = twoTextViewHolder.titleView;
                detailsContainer.setBackground(null);
                // The title and subtitle are shown or hidden independently, based on whether each
                // is empty.
                if (!(plainItem.title.toString().isEmpty())) {
                    detailsTitle.setText(plainItem.title.getSpannable(), TextView.BufferType.SPANNABLE);
                    detailsTitle.setVisibility(View.VISIBLE);
                }
                else {
                    detailsTitle.setVisibility(View.GONE);
                }
                if (!(plainItem.subtitle.toString().isEmpty())) {
                    detailsSubtitle.setText(plainItem.subtitle.getSpannable(), TextView.BufferType.SPANNABLE);
                    detailsSubtitle.setVisibility(View.VISIBLE);
                }
                else {
                    detailsSubtitle.setVisibility(View.GONE);
                }
                break;
            }

            case 6: {
                if (!(holder instanceof ButtonViewHolder)) { break; }
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder)holder;
                if (!(item instanceof LabelItem)) { break; }
                LabelItem buttonItem = (LabelItem)item;
                buttonViewHolder.container.setBackground(null);
                Button button = buttonViewHolder.button;
                button.setText(buttonItem.title.getSpannable(), TextView.BufferType.SPANNABLE);
                // A LabelItem that is not selectable shows a disabled button, which does not
                // respond to taps.
                button.setEnabled(buttonItem.selectable);
                button.setOnClickListener(new ItemClickListener(this, position, buttonItem, 0));
                break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        switch (viewType) {
            case 0: {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_header, parent, false);
                final TextImageViewHolder textImageViewHolder = new TextImageViewHolder(v);
                textImageViewHolder.container = v.findViewById(R.id.wear_cell_header_container);
                textImageViewHolder.textView = v.findViewById(R.id.wear_cell_header_title);
                textImageViewHolder.imageView = v.findViewById(R.id.wear_cell_header_image);
                return textImageViewHolder;
            }
            case 1: {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_subtitle, parent, false);
                final DetailViewHolder detailViewHolder = new DetailViewHolder(v);
                detailViewHolder.container = v.findViewById(R.id.wear_cell_subtitle_container);
                detailViewHolder.title = v.findViewById(R.id.wear_cell_subtitle_title);
                detailViewHolder.subtitle = v.findViewById(R.id.wear_cell_subtitle_subtitle);
                detailViewHolder.icon = v.findViewById(R.id.wear_cell_subtitle_icon);
                return detailViewHolder;
            }
            case 2:  {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_single, parent, false);
                final TitleViewHolder titleViewHolder = new TitleViewHolder(v);
                titleViewHolder.container = v.findViewById(R.id.wear_cell_single_container);
                titleViewHolder.title = v.findViewById(R.id.wear_cell_single_line);
                return titleViewHolder;
            }
            case 3: {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_text, parent, false);
                final ItemViewHolder itemViewHolder = new ItemViewHolder(v);
                itemViewHolder.container = v.findViewById(R.id.wear_cell_text_container);
                itemViewHolder.name = v.findViewById(R.id.wear_cell_text_subject);
                itemViewHolder.icon = v.findViewById(R.id.wear_cell_text_icon);
                return itemViewHolder;
            }
            case 4: {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_edit, parent, false);
                final EditTextViewHolder editTextViewHolder = new EditTextViewHolder(v);
                editTextViewHolder.container = v.findViewById(R.id.wear_cell_edit_container);
                editTextViewHolder.editText = v.findViewById(R.id.wear_cell_edit_subject);
                return editTextViewHolder;
            }
            case 5: {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_details, parent, false);
                final TwoTextViewHolder twoTextViewHolder = new TwoTextViewHolder(v);
                twoTextViewHolder.container = v.findViewById(R.id.wear_cell_details_container);
                twoTextViewHolder.titleView = v.findViewById(R.id.wear_cell_details_title);
                twoTextViewHolder.subtitleView = v.findViewById(R.id.wear_cell_details_subtitle);
                return twoTextViewHolder;
            }
            case 6: {
                View v = LayoutInflater.from(context).inflate(
                        R.layout.wear_cell_button, parent, false);
                final ButtonViewHolder buttonHolder = new ButtonViewHolder(v);
                buttonHolder.container = v.findViewById(R.id.wear_cell_button_container);
                buttonHolder.button = v.findViewById(R.id.wear_cell_button_subject);
                return buttonHolder;
            }
        }
        return null;
    }

    // Replaces the item that has the same id and returns its position, or -1 if there is none
    public int replaceItem(BaseItem item) {
        // Items are matched on their type field, and the loop stops at the first hit, so when
        // several items share a type only the earliest is replaced. Only items changes: the row is
        // redrawn after refreshItem is called with the returned index, and backgrounds keeps the
        // value computed for the old item.
        for (int i = 0; i < items.size(); i++) {
            BaseItem current = (BaseItem) items.get(i);
            if (item.type == current.type) {
                items.set(i, item);
                return i;
            }
        }
        android.support.v4.media.session.a_2.logError("k0", "not found item");
        return -1;
    }

    // Binds the row at position again from its item
    public void refreshItem(int position) {
        // notifyItemChanged makes RecyclerView call onBindViewHolder for that position again,
        // which reads the current items and backgrounds entries.
        notifyItemChanged(position);
    }

}
