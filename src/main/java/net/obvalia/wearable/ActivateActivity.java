/*
 * Lets the user enter and activate a license key, shown as a list of five rows. onCreate loads the
 * stored key from SessionConfig.name and builds the rows, then picks a starting state. setState
 * maps a state number to a status message and an action label and swaps those two rows in the
 * adapter. Typed text comes back through onActivityResult, where BitrateFormatter decides whether
 * it is a usable key. onStop writes the key back to the settings, and onPause cancels any
 * outstanding HTTP call.
 */
package net.obvalia.wearable;

import app.messages.ui.IconItem;
import app.messages.ui.ImageUtils;
import app.messages.ui.LabelItem;
import app.messages.ui.SectionItem;
import app.messages.ui.SimpleItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.a_2;

import app.channel.BitrateFormatter;
import app.channel.SessionConfig;
import app.channel.SettingsStore;
import app.check.AppUtils;
import app.ui.UiUtils;
import app.ui2.ActivateCallback;
import app.ui2.CellAdapter;
import app.ui2.MirrorPermissionActivity;

import okhttp3.Call;

import logging.Log2;

import java.util.ArrayList;

import net.alfacastx.wearos.R;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xitool.XISpannableString;
import net.dortevo.xiwear.XIWearableRecyclerView;

public class ActivateActivity extends MirrorPermissionActivity
{
	/**
	 * HTTP call still in flight, or null; onPause cancels it and clears the field.
	 */
	public Call pending_call = null;
	/**
	 * Last value passed to setState; onStop reads it to decide whether the key is kept.
	 */
	public int state = INITIAL_STATE;
	/**
	 * Empty means no usable key; onCreate only adopts a stored name that passes BitrateFormatter
	 * validation.
	 */
	public String license_key = "";
	public CellAdapter adapter;
	public final static int INITIAL_STATE	= 0;
	/**
	 * Each callback is bound to this activity with its own code (0, 1, 3); onCreate installs only
	 * key_listener on the adapter, and only when a device id exists.
	 */
	public final ActivateCallback		activate_listener = new ActivateCallback(this, 0);
	public final ActivateCallback		ok_listener = new ActivateCallback(this, 1);
	public final ActivateCallback		key_listener = new ActivateCallback(this, 3);
	
	/**
	 * Builds an information dialog through UiUtils, takes its Dialog from the returned object, and
	 * shows it at once.
	 */
	public final void showNotValidKeyDialog()
	{
		a_2.logDebug("ActivateActivity", "showNotValidKeyDialog");		
		Dialog dialog = (Dialog) UiUtils.createInfoDialog(this, getString(R.string.Information), getString(R.string.The_application_license_key_is_not_valid) +".").dialog;
		dialog.show();
	}

	/**
	 * Needs this.adapter, so it may only run after onCreate has built it. State 0 is the
	 * activation prompt, 2 is in progress, 3 means just activated, 4 means the key is already
	 * activated, 1 and 5 to 9 are the failure or cancel messages. Only state 2 keeps the Cancel
	 * label; unknown values fall to default and show Cancel with Error.
	 */
	public final void setState(final int state)
	{
		String text_state = getString(R.string.Cancel);
		String text_info = getString(R.string.Error);
		Log2.logValue("new state ", state, "ActivateActivity");
		this.state = state;
		switch (this.state)
		{
		case INITIAL_STATE:
			{
				text_state = getString(R.string.Activate);
				text_info = getString(R.string.To_activate_full_application_version_please_provide_the_license_key) + ".";
				text_info += ("\n" + getString(R.string.If_you_want_to_purchase_the_license_key_please_visit_our_website) + ".");
			}
			break;
		case 3:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.Congratulations) + "\n";
			text_info += (getString(R.string.You_have_activated_full_version_of_the_application) + ".");
		}
		break;
		case 4:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.This_is_the_activated_application_license_key) + ".";
		}
		break;
		case 6:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.This_license_key_is_already_activated_on_another_device) + ".\n";
			text_info += getString(R.string.You_can_not_use_this_license_key) + ".";
		}
		break;
		case 7:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.The_application_license_key_is_not_valid) + ".\n";
			text_info += (getString(R.string.To_continue_usage_please_purchase_and_activate_the_license_key) + ".");
		}
		break;
		case 2:
		{
			text_state = getString(R.string.Cancel);
			text_info = getString(R.string.The_license_key_activation_is_in_progress) + ".\n";
			text_info += (getString(R.string.Please_wait) + "...");
		}
		break;
		case 8:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.Failed_to_establish_connection_with_the_activation_server) + ".\n";
			text_info += getString(R.string.Please_try_to_do_this_action_later) + ".";
		}
		break;
		case 9:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.Failed_on_activate_license_key) + ".\n";
			text_info += getString(R.string.Please_try_to_do_this_action_later) + ".";
		}
		break;
		case 5:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.The_operation_was_cancelled) + ".";
		}
		break;
		case 1:
		{
			text_state = getString(R.string.Ok);
			text_info = getString(R.string.This_device_does_not_support_license_key_activation) + ".";
		}
		break;
		default:
			break;
		}
		// The new SimpleItem reuses id 2 of the status row created in onCreate; each replaceItem
		// result goes to refreshItem so that row is redrawn.
		this.adapter.refreshItem(this.adapter.replaceItem(new SimpleItem(text_info, 2, "")));
		this.adapter.refreshItem(this.adapter.replaceItem(new LabelItem(text_state)));
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		a_2.logDebug("ActivateActivity", "onCreate");		
		SettingsStore settings_store = SettingsStore.getInstance();
		SessionConfig options = settings_store.loadSettings(this);
		// A stored name that fails validation is dropped, so the field never holds an unusable key
		// after onCreate.
		if ((new BitrateFormatter(options.name)).isValid())
		{
			this.license_key = options.name;
		}
		else
		{
			this.license_key = "";
		}
		// Local copy used only for display: an empty key shows the prompt text instead, while the
		// field stays empty.
		String lisence_key = this.license_key;
		if (lisence_key.isEmpty())
		{
			lisence_key = getString(R.string.Please_provide_right_license_key);
		}
		// Row order matters: header, key section with id 1, status text with id 2, shop link with
		// id 3, action label. The status row says "please wait" only until setState below replaces
		// it.
		ArrayList items = new ArrayList<>();
		XIWearableRecyclerView list_items = findViewById(R.id.activate_items);
		String device_id = AppUtils.getDeviceId(this);
		items.add(new IconItem(getString(R.string.License), 0, "icon_license"));
		items.add(new SectionItem(1, getString(R.string.License_key), lisence_key, "icon_key"));
		items.add(new SimpleItem(getString(R.string.Please_wait) + "...", 2, ""));
		items.add(new SimpleItem(3,
				new XISpannableString(AppUtils.createColoredText("https://vendor.example/shop", getColor(R.color.colorSectionText))),
				new XISpannableString()));
		items.add(new LabelItem(getString(R.string.Activate)));
		this.adapter = new CellAdapter(items);
		list_items.setupAdapter(UiUtils.createScrollLayoutManager(this),
				getDrawable(R.drawable.wear_divider), getColor(R.color.colorMenuItemNormal), ImageUtils.findConsecutiveSections(items));
		list_items.setAdapter(this.adapter);
		// With no item animator, replacing rows in setState redraws them without change
		// animations.
		list_items.setItemAnimator(null);
		// With no device id the screen shows state 1 and no key listener is installed, so taps on
		// the rows are not routed to key_listener.
		if (device_id.isEmpty())
		{
			setState(1);
		}
		else
		{
			this.adapter.listener = this.key_listener;
			if ((new BitrateFormatter(lisence_key)).isValid())
			{
				setState(4);
			}
			else
			{
				setState(INITIAL_STATE);
			}
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		a_2.logDebug("ActivateActivity", "onResume");		
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		a_2.logDebug("ActivateActivity", "onStop");		
		// Only state 3 (just activated) or 4 (already activated) keeps the key; for example, a
		// valid key left in state 0 is saved as empty.
		if (this.state != 3 && this.state != 4)
		{
			this.license_key = "";
		}
		SettingsStore settings_store = SettingsStore.getInstance();
		// Settings are reloaded and only name is overwritten, so the other stored options are
		// kept.
		SessionConfig options = settings_store.loadSettings(this);
		a_2.logDebug("ActivateActivity", "save key");		
		options.name = this.license_key;
		settings_store.saveSettings(this, options);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		a_2.logDebug("ActivateActivity", "onPause");		
		// The call is cleared after cancelling so a later pause does not cancel it again.
		if (this.pending_call != null)
		{
			a_2.logDebug("ActivateActivity", "cancel call");
			final HttpClientHolder holder = HttpClientHolder.getInstance();
			holder.cancel(this.pending_call);
			this.pending_call = null;
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		a_2.logDebug("ActivateActivity", "onActivityResult");		
		// Only a successful result for request code 2001 is handled; the text and its task id come
		// from the extras.
		if (resultCode == Activity.RESULT_OK && requestCode == 2001)
		{
			Bundle data2 = data.getExtras();
			if (data2 != null)
			{
				String textFromKeyboard = data2.getString("INPUT_TEXT_RESULT");
				if (textFromKeyboard != null)
				{
					// Task 2 is a typed key and task 3 clears the key; any other id, including the
					// -1 default for a missing id, returns without touching the rows.
					final int editTaskId = data2.getInt("INPUT_TEXT_RESULT_ID", -1);
					switch (editTaskId)
					{
					case 2:
						{
							// On an invalid entry the dialog shows, the key is cleared and the
							// state resets, then the shared code below only refreshes the key row.
							if (!(new BitrateFormatter(textFromKeyboard)).isValid())
							{
								showNotValidKeyDialog();
								this.license_key = "";
								setState(INITIAL_STATE);
							}
						}
						break;
					case 3:
						{
							// Clearing replaces the entered text with an empty string before the
							// shared checks run.
							textFromKeyboard = "";
						}
						break;
					default:
						{
							return;
						}
					}
					// A valid key that differs from the current one is stored and returns the
					// screen to state 0. Re-entering the same key, for example in state 4, leaves
					// the state as it is.
					if ((new BitrateFormatter(textFromKeyboard)).isValid())
					{
						if (!this.license_key.equals(textFromKeyboard))
						{
							a_2.logDebug("ActivateActivity", "new license key");		
							this.license_key = textFromKeyboard;
							setState(INITIAL_STATE);
						}
						else
						{
							a_2.logDebug("ActivateActivity", "the same license key");		
						}
					}
					// The key row always shows the current field, or the prompt text when the
					// field does not validate.
					String lisence_key = this.license_key;
					if (!(new BitrateFormatter(lisence_key)).isValid())
					{
						lisence_key = getString(R.string.Please_provide_right_license_key);
					}
					this.adapter.refreshItem(this.adapter.replaceItem(new SectionItem(1, getString(R.string.License_key), lisence_key, "icon_key")));
				}
			}
		}
	}
}
