package selection;

import android.app.Activity;
import android.content.Intent;

import app.messages.ui.BaseItem;
import app.ui2.ActionListener;

/**
 * A tap in IndexSelectionActivity: returns the row's type as SELECTION_RESULT_ID and closes the
 * list. The dialog texts offer the extended edition; nothing in the tree marks which choice they
 * are for, so every row returns its choice.
 */
public final class SelectionClickListener implements ActionListener {
    public final Activity activity;

    public SelectionClickListener(Activity activity, String title, String message, String positive, String negative, String icon) {
        this.activity = activity;
    }

    @Override
    public void onActionSelected(int position, BaseItem item) {
        Intent intent = new Intent();
        intent.putExtra("SELECTION_RESULT_ID", item.type);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
