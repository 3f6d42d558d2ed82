/*
 * Signs a new user in and drives the invite screen's two ways out. Mail must start a chooser
 * wrapping a mailto send-to intent whose text is the share message followed by the user's full
 * name. Facebook must show a web dialog for an app request that carries the invite message and
 * closes on its button.
 */
package com.cyvaro.inviteFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Inviting friends by mail and through Facebook's app-request dialog. */
public class InviteFriendsTest extends AppTest {

	@Test
	public void inviteByMailAndByFacebook() throws Exception {
		register("ivy@example.com", "pw1", "Ivy");
		signIn("ivy@example.com", "pw1");
		InviteFriendsActivity invite = open(InviteFriendsActivity.class);

		click(invite, R.string.btn_mail);
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(invite.getString(R.string.share_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The user's name follows on a new line; registered as "Ivy", the name expected is "Ivy
		// Test".
		assertEquals(invite.getString(R.string.share_message) + "\nIvy Test", mail.getStringExtra(Intent.EXTRA_TEXT));

		click(invite, R.string.btn_facebook);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog && dialog.isShowing());
		// The dialog's text is found as the first child of the layout that holds button1.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.button1).getParent();
		String shown = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.startsWith("apprequests") && shown.contains(invite.getString(R.string.invite_friends_share_message)));
		dialog.findViewById(android.R.id.button1).performClick();
		assertFalse(dialog.isShowing());
	}
}
