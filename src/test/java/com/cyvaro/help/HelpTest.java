/*
 * Checks the help screens. From the help menu, each button must start its screen, which is then
 * opened with the started intent and checked for its header, a piece of visible text, and a Close
 * that finishes it. The follow buttons must instead start a view intent on the app's follow
 * addresses. FAQ and the tutorial are opened directly and get the same check. shows() is the text
 * search behind every check and walks the screen's whole view tree.
 */
package com.cyvaro.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.Constant;
import com.cyvaro.settings.AboutActivity;
import com.cyvaro.settings.ContactActivity;
import com.cyvaro.settings.FAQActivity;
import com.cyvaro.settings.TutorialActivity;

import org.junit.Test;

/** Help: its screens, each with its title, text and Close, and the follow pages in the browser. */
public class HelpTest extends AppTest {

	/**
	 * Depth-first search. A view counts only if it is shown, is a TextView, and contains the text;
	 * otherwise each child of a ViewGroup is searched in order, and a view with no match and no
	 * children ends its branch with false.
	 */
	private static boolean shows(View view, String text) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The screen shows its title and text, and Close returns. */
	private static void assertScreen(Activity screen, int title, String text) {
		assertEquals(screen.getString(title), ((TextView) screen.findViewById(R.id.tvHeaderText)).getText().toString());
		// The search starts at the root view, so text anywhere on the screen counts, not just the
		// header.
		assertTrue(text, shows(screen.findViewById(R.id.tvHeaderText).getRootView(), text));
		click(screen, R.string.cd_close);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpOpensItsScreensAndTheFollowPages() {
		HelpActivity help = open(HelpActivity.class);
		// Each row holds the button text to click, the screen class expected, the header string,
		// and text that must be shown. Privacy is checked by a fixed opening phrase instead of a
		// string resource.
		Object[][] screens = { { R.string.header_help, HelpDetailActivity.class, R.string.header_help, help.getString(R.string.txt_help) },
				{ R.string.btn_terms, TermsAndConditionActivity.class, R.string.header_terms, help.getString(R.string.txt_terms) },
				{ R.string.btn_privacy, PrivacyPolicyActivity.class, R.string.header_privacyPolicy, "Information that is gathered" },
				{ R.string.btn_about, AboutActivity.class, R.string.header_about, help.getString(R.string.txt_about) },
				{ R.string.header_contact, ContactActivity.class, R.string.header_contact, help.getString(R.string.lbl_contactEmail) } };
		for (Object[] s : screens) {
			click(help, (Integer) s[0]);
			Intent next = shadowOf(help).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), next.getComponent().getClassName());
			// The class taken from the row is cast to an Activity type to open it; the unchecked
			// cast holds because every row names an activity.
			assertScreen(open((Class<? extends Activity>) s[1], next), (Integer) s[2], (String) s[3]);
		}

		click(help, R.string.btn_facebook);
		Intent browser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(Constant.FB_URL_FOLLOW), browser.getData());
		click(help, R.string.btn_twitter);
		assertEquals(Uri.parse(Constant.TWITTER_URL_FOLLOW), shadowOf(help).getNextStartedActivity().getData());
	}

	@Test
	public void faqAndTutorialOpenAsWritten() {
		FAQActivity faq = open(FAQActivity.class);
		assertScreen(faq, R.string.header_faq, faq.getString(R.string.txt_faq));
		TutorialActivity tutorial = open(TutorialActivity.class);
		assertScreen(tutorial, R.string.header_tutorial, tutorial.getString(R.string.txt_tutorial));
	}
}
