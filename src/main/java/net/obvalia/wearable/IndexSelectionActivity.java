package net.obvalia.wearable;

import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;
import dialogs.ErrorDialogListener;
import selection.SelectionClickListener;
import app.ui.UiUtils;
import app.messages.ui.BaseItem;
import app.messages.ui.ImageUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.a_2;

import androidx.emoji2.text.IconDialog;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xiwear.XIWearableRecyclerView;

/**
 * Lets the user pick one of the items passed in the intent extras.
 */

public class IndexSelectionActivity extends MirrorPermissionActivity {
	/**
	 * Shows the SELECTION_ITEMS_ARRAY items as a list. Taps go to a SelectionClickListener built
	 * from the SELECTION_DIALOG_* extras.
	 */
	private final static String TAG = "IndexSelectionActivity";
	public final static int defaultIndex = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_selection);

		// get intent
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras there is nothing to show, so the activity closes immediately.
		if (bundle == null) {
			finish();
			return;
		}

		// get list
		XIWearableRecyclerView list = findViewById(R.id.index_items);

		// check list array
		ArrayList<BaseItem> items = (ArrayList<BaseItem>)bundle.get("SELECTION_ITEMS_ARRAY");
		// A null or empty list shows an error dialog and returns before any adapter is set. The
		// dialog's listener decides what happens next.
		if ((items == null) || (items.isEmpty())) {
            a_2.logError(TAG, "invalid items");
            IconDialog errorBuilder = UiUtils.createErrorDialog(this, getString(R.string.Error),
                    getString(R.string.Failed_on_perform_this_action) + ".");
            errorBuilder.positiveAction = new ErrorDialogListener(12, this);
            Dialog errorDialog = errorBuilder.dialog;
            errorDialog.show();
            return;
        }

        // init recycle list
		Drawable divider = getDrawable(R.drawable.wear_divider);
		int color = getColor(R.color.colorMenuItemNormal);
		// Section breaks are computed from the items themselves.
		list.setupAdapter(UiUtils.createScrollLayoutManager(this), divider, color,
				ImageUtils.findConsecutiveSections(items));

		// create adapter
		CellAdapter cellAdapter = new CellAdapter(items);

		// set selection callback
		String title = bundle.getString("SELECTION_DIALOG_TITLE", "");
		// Missing dialog keys fall back to empty strings, which the listener receives unchanged.
		String message = bundle.getString("SELECTION_DIALOG_MESSAGE", "");
		String positive = bundle.getString("SELECTION_DIALOG_POSITIVE", "");
		String negative = bundle.getString("SELECTION_DIALOG_NEGATIVE", "");
		String icon = bundle.getString("SELECTION_DIALOG_ICON", "");
		SelectionClickListener clickListener = new SelectionClickListener(this, title, message, positive, negative, icon);
		cellAdapter.listener = clickListener;

		// set adapter
		list.setAdapter(cellAdapter);
		list.requestFocus();
	}
}
