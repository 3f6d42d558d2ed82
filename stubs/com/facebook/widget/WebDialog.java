// Stand-in for the Facebook Android SDK 3.x WebDialog (not the real SDK): no Facebook page; a plain dialog
// shows what would be sent, and its Send (android.R.id.button1) or Cancel (android.R.id.button2) completes it.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static long lastId = System.currentTimeMillis();

	WebDialog(Context context, final String action, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(action);
		for (String key : parameters.keySet()) {
			text.append("\n" + key + ": " + parameters.getString(key));
		}
		layout.addView(text);
		Button send = addButton(layout, android.R.id.button1, "Send");
		addButton(layout, android.R.id.button2, "Cancel").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setContentView(layout);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Bundle values = new Bundle();
				// The result holds one key, post_id for the feed action and request otherwise, and
				// its value comes from a counter seeded from the clock when the class loads; the
				// real dialog returns ids that Facebook assigns.
				values.putString("feed".equals(action) ? "post_id" : "request", String.valueOf(++lastId));
				if (listener != null) {
					listener.onComplete(values, null);
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onComplete(null, new FacebookOperationCanceledException());
				}
			}
		});
	}

	private static Button addButton(LinearLayout layout, int id, String label) {
		Button button = new Button(layout.getContext());
		button.setId(id);
		button.setText(label);
		layout.addView(button);
		return button;
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, so no access token goes with the dialog.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}
