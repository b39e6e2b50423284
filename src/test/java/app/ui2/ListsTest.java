package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.check.AppUtils;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.LabelItem;
import app.messages.ui.EditTextItem;
import app.messages.ui.PhotoItem;
import app.messages.ui.PlainItem;
import app.messages.ui.SectionItem;
import app.messages.ui.SimpleItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.dortevo.xctool.DeviceInfo;
import net.dortevo.xctool.XCXID;
import net.dortevo.xitool.XISpannableString;
import net.obvalia.AppHost;
import net.obvalia.wearable.FrontActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens' lists: menu cells bound from their items, and the front screen's sessions in order. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static TextView text(RecyclerView list, int position, String id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(AppHost.id(id));
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 454, 8000);
    }

    @Test
    public void eachItemKindIsShownInItsCellAndTapsTellItsPosition() {
        Context app = RuntimeEnvironment.getApplication();
        Context context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        ArrayList<BaseItem> items = new ArrayList<>(Arrays.asList(
                new IconItem("Update", 0, "icon_update"),
                new SectionItem(4, "Audio capture", "Microphone", "icon_note"),
                new SimpleItem("Please wait...", 1, ""),
                new PhotoItem(new XISpannableString("Living Room TV")),
                new EditTextItem("Name", "Watch"),
                new PlainItem("Version", 5, ""),
                new LabelItem("Cancel", 3)));
        CellAdapter adapter = new CellAdapter(items);
        List<String> taps = new ArrayList<>();
        adapter.listener = (position, item) -> taps.add(position + " " + item.title);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout(list);

        ImageView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(AppHost.id("wear_cell_header_image"));
        assertEquals("Update", text(list, 0, "wear_cell_header_title").getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertNotNull(header.getDrawable());
        ImageView icon = list.findViewHolderForAdapterPosition(1).itemView.findViewById(AppHost.id("wear_cell_subtitle_icon"));
        assertEquals("Audio capture", text(list, 1, "wear_cell_subtitle_title").getText().toString());
        assertEquals("Microphone", text(list, 1, "wear_cell_subtitle_subtitle").getText().toString());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
        assertEquals("Please wait...", text(list, 2, "wear_cell_single_line").getText().toString());
        ImageView photo = list.findViewHolderForAdapterPosition(3).itemView.findViewById(AppHost.id("wear_cell_text_icon"));
        assertEquals("Living Room TV", text(list, 3, "wear_cell_text_subject").getText().toString());
        assertEquals(View.GONE, photo.getVisibility());
        EditText edit = (EditText) text(list, 4, "wear_cell_edit_subject");
        assertEquals("Name", edit.getHint().toString());
        assertEquals("Watch", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        assertEquals("Version", text(list, 5, "wear_cell_details_title").getText().toString());
        assertEquals(View.GONE, text(list, 5, "wear_cell_details_subtitle").getVisibility());
        Button button = (Button) text(list, 6, "wear_cell_button_subject");
        assertEquals("Cancel", button.getText().toString());
        assertTrue(button.isEnabled());

        // the rows that can be chosen tell the screen which one
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        button.performClick();
        assertEquals(Arrays.asList("1 Audio capture", "2 Please wait...", "6 Cancel"), taps);

        // a row whose item is replaced shows the new item
        adapter.refreshItem(adapter.replaceItem(new SimpleItem("Error", 1, "")));
        layout(list);
        assertEquals("Error", text(list, 2, "wear_cell_single_line").getText().toString());
    }

    @Test
    public void anEditRowBoundAgainForAnotherItemWritesTheTypingToThatItemOnly() {
        Context app = RuntimeEnvironment.getApplication();
        Context context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        ArrayList<BaseItem> items = new ArrayList<>(Arrays.asList(
                new EditTextItem("Name", "Watch"), new EditTextItem("Key", "1234")));
        CellAdapter adapter = new CellAdapter(items);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 4);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1); // the row is recycled for the second item
        ((EditTextViewHolder) row).editText.setText("5678");
        assertEquals("Watch", items.get(0).subtitle.toString());
        assertEquals("5678", items.get(1).subtitle.toString());
    }

    private static List<String> names(FrontActivity front) {
        return ((List<?>) front.listAdapter.sessions).stream()
                .map(s -> AppUtils.buildDisplayName((DeviceInfo) s)).collect(Collectors.toList());
    }

    @Test
    public void frontScreenListsSessionsByNameIgnoringCaseAndKeepsTheOrderWhenOneIsRenamed() {
        AppHost.peers("charlie | online | 1 | ../stubs/native/avatar-teal.png | no",
                "Bravo | online | 1 | ../stubs/native/avatar-amber.png | no",
                "alpha | away | 1 | ../stubs/native/avatar-indigo.png | no");
        AppHost host = new AppHost();
        try {
            FrontActivity front = host.launch().get();
            host.waitFor("three devices", 20000, () -> front.listAdapter.sessions.size() == 3);
            assertEquals(Arrays.asList("alpha", "Bravo", "charlie"), names(front));

            // the engine tells that a device's user name changed
            DeviceInfo alpha = (DeviceInfo) front.listAdapter.sessions.get(0);
            Intent field = new Intent("net.local.notify.deam");
            field.putExtra("SESSIONID", new XCXID(alpha.localId));
            field.putExtra("FIELDID", new XCXID().setFromString("node.userid.field"));
            field.putExtra("BUFFER", Arrays.copyOf("delta".getBytes(), XCXID.IDSIZE));
            field.putExtra("NOTIFY", 18);
            LocalBroadcastManager.getInstance(host.app).sendBroadcast(field);
            host.settle();
            assertEquals(Arrays.asList("Bravo", "charlie", "delta"), names(front));
        } finally {
            host.shutdown();
        }
    }
}
