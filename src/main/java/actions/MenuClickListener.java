package actions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.MenuActivity;

/**
 * The front screen's menu button: opens MenuActivity for request 10000, whose result FrontActivity
 * reads. Kind 3 is the only kind built.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final Activity activity;

    public MenuClickListener(int kind, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, MenuActivity.class), FrontActivity.OPTIONS_REQUEST);
    }
}
