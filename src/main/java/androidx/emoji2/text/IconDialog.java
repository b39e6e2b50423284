package androidx.emoji2.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.check.AppUtils;
import app.dialog.ResponseCallback;

/**
 * The project's own dialog: an icon read from a raw resource by name, a title, a message, a
 * positive button that runs positiveAction, and a negative button unless its text is empty.
 */
public final class IconDialog {
    public final Dialog dialog;
    public ResponseCallback positiveAction = null;

    public IconDialog(Context context, String iconRawName, String title, String message, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Bitmap icon = BitmapFactory.decodeStream(AppUtils.openRawResource(context, iconRawName));
        if (icon != null) {
            builder.setIcon(new BitmapDrawable(context.getResources(), icon));
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, (dialog, which) -> {
            if (positiveAction != null) {
                positiveAction.onDialogAction();
            }
        });
        if (!negative.isEmpty()) {
            builder.setNegativeButton(negative, null);
        }
        dialog = builder.create();
    }
}
