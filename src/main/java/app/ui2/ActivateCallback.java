/*
 * Drives license activation for ActivateActivity, and the mode given at construction chooses each
 * instance's role. As an OkHttp callback, mode 0 reads an activate response and any other mode
 * reads a validate response. Each maps the parsed result to a state code posted to the UI thread,
 * while failures post other runnables with their own codes. onDialogAction sends the activate
 * request with the activity's activate_listener as callback, keeps the call in pending_call and
 * sets state 2. onActionSelected handles list item types and ignores everything while state is 2.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.media.session.a_2;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.io.IOException;
import java.util.ArrayList;

import app.channel.BitrateFormatter;
import app.check.AppUtils;
import app.dialog.ResponseCallback;
import app.messages.ui.BaseItem;
import app.messages.ui.IconItem;
import app.messages.ui.LabelItem;
import app.messages.ui.EditTextItem;
import app.messages.ui.PhotoItem;
import app.ui.UiUtils;
import app.util.UiRunnable;
import net.obvalia.wearable.ActivateActivity;
import net.obvalia.wearable.InputTextActivity;
import net.alfacastx.wearos.R;
import net.dortevo.xctool.HttpClientHolder;
import net.dortevo.xitool.XISpannableString;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ActivateCallback implements Callback, ResponseCallback, ActionListener {

	/**
	 * 0 selects activate handling in onFailure and onResponse; any other value selects validate
	 * handling.
	 */
	public final int mode;
	public final ActivateActivity activity;

	public ActivateCallback(ActivateActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	/**
	 * Called off the UI thread, so the result is posted with runOnUiThread; UiRunnable gets 4 for
	 * mode 0 and 5 otherwise, which tells the two failed requests apart.
	 */
	@Override
	public void onFailure(Call call, IOException exception) {
		switch (this.mode) {
		case 0:
			a_2.logError("ActivateActivity", "result failure IOException " + exception.getMessage());
			this.activity.runOnUiThread(new UiRunnable(this, call, 4, false));
			break;
		default:
			a_2.logError("ActivateActivity", "result failure IOException " + exception.getMessage());
			this.activity.runOnUiThread(new UiRunnable(this, call, 5, false));
			break;
		}
	}

	/**
	 * Both branches check the body the same way: it must exist and have a content type that begins
	 * with application/json. A non-success status is fatal only when the body is empty, so an
	 * error body still reaches the parser.
	 */
	@Override
	public void onResponse(Call call, Response response) {
		switch (this.mode) {
		case 0:
			int state = -1;
			final int code = response.code();
			// Listener for any validate request started below; its onResponse receives that reply.
			final ActivateCallback that = this.activity.ok_listener;
			try {
				a_2.logDebug("ActivateActivity", "response code " + code);
				final ResponseBody responseBody = response.body();
				if (responseBody == null)
					throw new RuntimeException("no response body");
				if (responseBody.contentType() == null)
					throw new RuntimeException("no content type");
				// indexOf must be exactly 0, so application/json; charset=utf-8 passes, while a
				// type where it appears only later fails.
				if (responseBody.contentType().toString().indexOf("application/json") != 0)
					throw new RuntimeException("invalid content type");
				final String responseText = responseBody.string();
				if (response.isSuccessful() == false) {
					if (responseText.isEmpty()) {
						throw new RuntimeException("not success response code " + code + " network " + response.message());
					}
				}
				// Closed only after string() has read the body; closing first would leave nothing to
				// parse.
				response.close();
				final String deviceId = AppUtils.getDeviceId(this.activity);
				// Only getCode of the stored key is passed to the parser, together with this
				// device's id.
				final String licenseKey = new BitrateFormatter(this.activity.license_key).getCode();
				final int error = AppUtils.parseActivateResponse(responseText, deviceId, licenseKey);
				// Result 0 gives state 3, 3 gives 7 and any other unknown value gives 9. Results 1
				// and 2 leave state at -1 and start a validate request instead.
				switch (error) {
				case 0:
					state = 3;
					a_2.logDebug("ActivateActivity", "parse activate response activated");
					break;
				case 1:
					state = -1;
					a_2.logDebug("ActivateActivity", "parse activate response already activated");
					// Replaces pending_call with the validate call; the state for this path comes
					// later, from that response.
					this.activity.pending_call = AppUtils.buildValidateRequest(this.activity, new BitrateFormatter(), that,
							new BitrateFormatter(this.activity.license_key));
					break;
				case 2:
					a_2.logDebug("ActivateActivity", "parse activate response not found");
					// licence key not found
					state = -1;
					this.activity.pending_call = AppUtils.buildValidateRequest(this.activity, new BitrateFormatter(), that,
							new BitrateFormatter(this.activity.license_key));
					break;
				case 3:
					state = 7;
					a_2.logDebug("ActivateActivity", "parse activate response not valid");
					break;
				default:
					state = 9;
					a_2.logDebug("ActivateActivity", "parse activate response error " + error);
					break;
				}
				// State stays -1 only when a validate request was started, so nothing is shown
				// until that request answers.
				if (state != -1) {
					// The second argument 3 tags the activate path; the validate branch passes 4.
					this.activity.runOnUiThread(new androidx.emoji2.text.ActivationStateRunnable(state, 3, this));
				}
			} catch (IOException x) {
				a_2.logError("ActivateActivity", "failed on response IOException " + x.getMessage());
				this.activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(15, this));
			} catch (RuntimeException x) {
				a_2.logError("ActivateActivity", "failed on response IOException " + x.getMessage());
				this.activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(15, this));
			}
			break;
		default:
			int state2 = -1;
			final int code2 = response.code();
			try {
				a_2.logDebug("ActivateActivity", "response code " + code2);
				final ResponseBody responseBody = response.body();
				if (responseBody == null)
					throw new RuntimeException("no response body");
				if (responseBody.contentType() == null)
					throw new RuntimeException("no content type");
				if (responseBody.contentType().toString().indexOf("application/json") != 0)
					throw new RuntimeException("invalid content type");
				final String responseText = responseBody.string();
				if (response.isSuccessful() == false) {
					if (responseText.isEmpty()) {
						throw new RuntimeException("not success response code " + code2 + " network " + response.message());
					}
				}
				response.close();

				final String deviceId = AppUtils.getDeviceId(this.activity);
				final String licenseKeyCode = new BitrateFormatter(this.activity.license_key).getCode();

				// The device id goes to the parser twice: once on its own and once as the single
				// entry of this list.
				final ArrayList<String> deviceIds = new ArrayList<String>();
				deviceIds.add(AppUtils.getDeviceId(this.activity));

				final int error = AppUtils.parseValidateResponse(responseText, deviceId, licenseKeyCode, deviceIds);
				// Result 0 gives state 3, 2 gives 6 and any other value gives 9; unlike the
				// activate branch, a state is posted in every case.
				switch (error) {
				case 0:
					a_2.logDebug("ActivateActivity", "parse validate response activated");
					state2 = 3;
					break;
				case 2:
					a_2.logDebug("ActivateActivity", "parse validate response not found");
					state2 = 6;
					break;
				default:
					a_2.logDebug("ActivateActivity", "parse validate response result " + error);
					state2 = 9;
					break;
				}
				this.activity.runOnUiThread(new androidx.emoji2.text.ActivationStateRunnable(state2, 4, this));
			} catch (IOException x) {
				a_2.logError("ActivateActivity", "failed on response IOException " + x.getMessage());
				this.activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(16, this));
			} catch (RuntimeException x) {
				a_2.logError("ActivateActivity", "failed on response IOException " + x.getMessage());
				this.activity.runOnUiThread(new androidx.fragment.app.UiStepRunnable(16, this));
			}
			break;
		}
	}

	/**
	 * Starts activation after the confirmation dialog. The query carries getCode as product_id,
	 * the key's value as serial_key, the device id as instance and the upper-cased platform name.
	 */
	@Override
	public void onDialogAction() {
		final BitrateFormatter uaf = new BitrateFormatter();
		final ActivateCallback that = this.activity.activate_listener;
		final ActivateActivity ctx = this.activity;
		final BitrateFormatter bf = new BitrateFormatter(ctx.license_key);
		final String productId = bf.getCode();
		final String device_id = AppUtils.getDeviceId(ctx);
		final String device_platform = AppUtils.toUpperCaseAscii("wearos");
		final String serialKey = (String) bf.value;
		final String activate_path = "wp-json/wcsn/activate" + "?product_id=" + productId
			+ "&serial_key=" + serialKey
			+ "&instance=" + device_id
			+ "&platform=" + device_platform;
		// The activation.server system property overrides the default base address.
		final String activate_server = System.getProperty("activation.server", "https://app-vendor.example");
		// The activate reply goes to activate_listener, not to this instance.
		ctx.pending_call = HttpClientHolder.getInstance().enqueue(activate_server,  activate_path, uaf.getUserAgent(ctx), that, null);
		// State 2 marks activation in progress; onActionSelected ignores every action until the
		// state changes.
		ctx.setState(2);
	}

	/**
	 * Dispatches on the item's type; types other than 1 to 4 fall through without effect.
	 */
	@Override
	public void onActionSelected(int actionId, BaseItem action) {
		if (this.activity.state == 2) {
			a_2.logDebug("ActivateActivity", "activating state");
		} else {
			switch (action.type) {
			// Type 1 opens InputTextActivity with an icon heading, an edit field built from the
			// mask and the current key, an italic coloured instruction, and Ok, Reset and Cancel
			// labels numbered 2, 3 and 4. The reply comes back under request code 2001.
			case 1: {
				final Intent enintent = new Intent(this.activity, InputTextActivity.class);
				final ArrayList<BaseItem> licenseItems = new ArrayList<BaseItem>();
				a_2.logDebug("ActivateActivity", "showActivateLicenseKey");
				enintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				final String instruction = this.activity.getString(R.string.Please_provide_right_license_key);
				final String subtitle = this.activity.getString(R.string.License_key);
				final String mask = "xxxx-xxxx-xxxx-xxxx-xxxx";
				licenseItems.add(new IconItem(subtitle, -1, "icon_key"));
				final String value = this.activity.license_key;
				AppUtils.getDeviceName();
				licenseItems.add(new EditTextItem(mask, value));
				final SpannableString sps = AppUtils.createColoredText(instruction, this.activity.getColor(R.color.colorSectionText));
				// Copied so that the italic span is added over the colour spans without changing
				// sps.
				SpannableString tss = new SpannableString(sps);
				tss.setSpan(new StyleSpan(Typeface.ITALIC), 0, sps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				licenseItems.add(new PhotoItem(new XISpannableString(tss), 0));
				final String ok = this.activity.getString(R.string.Ok);
				licenseItems.add(new LabelItem(ok, 2));
				final String reset = this.activity.getString(R.string.Reset);
				licenseItems.add(new LabelItem(reset, 3));
				final String cancel = this.activity.getString(R.string.Cancel);
				licenseItems.add(new LabelItem(cancel, 4));
				enintent.putExtra("INPUT_TEXT_ITEMS_ARRAY", licenseItems);
				a_2.logDebug("ActivateActivity", "start license key activity");
				this.activity.startActivityForResult(enintent, 2001);
				break;
			}
			// Type 2 opens the shop page only when the stored key fails isValid.
			case 2: {
				final BitrateFormatter lf2 = new BitrateFormatter(this.activity.license_key);
				if (!lf2.isValid()) {
					a_2.logDebug("ActivateActivity", "open web site");
					UiUtils.openWebLink(this.activity, "https://app-vendor.example/shop");
				}
				break;
			}
			// Type 3 opens the shop page every time.
			case 3:
				a_2.logDebug("ActivateActivity", "open web site");
				UiUtils.openWebLink(this.activity, "https://app-vendor.example/shop");
				break;
			// With an invalid key, type 4 shows the not-valid dialog. With a valid key it asks for
			// confirmation in state 0, and in any other state it closes the activity.
			case 4: {
				final BitrateFormatter lf3 = new BitrateFormatter(this.activity.license_key);
				if (lf3.isValid()) {
					a_2.logDebug("ActivateActivity", "activate");
					if (this.activity.state == 0) {
						final ActivateActivity ctx = this.activity;
						final String message = ctx.getString(R.string.After_successful_activation_the_license_key_will_be_associated_with_the_current_hardware_configuration_of_this_device)
								+ ".\n"
								+ ctx.getString(R.string.The_full_version_of_this_application_requires_a_stable_Internet_connection)
								+ ".\n"
								+ ctx.getString(R.string.Do_you_want_to_activate_the_license_key_and_associate_it_with_this_device);
						final String title = ctx.getString(R.string.Information);
						final androidx.emoji2.text.IconDialog dets = new androidx.emoji2.text.IconDialog(ctx, "icon_question", title, message,
								ctx.getString(R.string.Yes), ctx.getString(R.string.No));
						dets.positiveAction = new ActivateCallback(ctx, 2);
						((Dialog) dets.dialog).show();
					} else {
						this.activity.finish();
					}
				} else {
					this.activity.showNotValidKeyDialog();
				}
				break;
			}
			}
		}
	}
}
