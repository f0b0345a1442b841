/*
 * Signs in, opens the about screen from the home menu and checks its fixed texts. It then clicks
 * the screen's three controls in turn: the first two must each start a view intent for a given
 * address, and the last must finish the activity.
 */
package com.garnera.iyf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnera.AppTestCase;

import org.junit.Test;

/** The about screen: the app's name, version, organiser and description, and its two links. */
public class AboutUsTest extends AppTestCase {

	@Test
	public void showsTheAppAndOpensTheWebsiteAndTermsInTheBrowser() throws Exception {
		startStandIns();
		HomeActivity home = open(signIn("anna", "anna-pass"));
		AboutUsActivity about = open(fromMenu(home, R.id.txtButton, R.string.abtus));
		assertEquals("IYF", text(about, R.id.appName));
		assertEquals("Version 1.0", text(about, R.id.version));
		assertEquals("www.appmaker.example", text(about, R.id.organizer));
		assertEquals(about.getString(R.string.description), text(about, R.id.description));

		about.findViewById(R.id.ll_email).performClick();
		assertBrowser(about, "http://www.appmaker.example/");
		about.findViewById(R.id.btn_submit).performClick();
		assertBrowser(about, "http://www.appmaker.example/action/terms/");
		about.findViewById(R.id.btn_cancel).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * Takes the oldest started intent the test has not yet read. It must therefore follow exactly
	 * one starting click, and it fails with a null pointer if nothing was started.
	 */
	private static void assertBrowser(AboutUsActivity about, String address) {
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(address, started.getDataString());
	}
}
