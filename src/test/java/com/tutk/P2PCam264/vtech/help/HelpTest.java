/*
 * Checks the help screens under Robolectric by building each activity from the Intent the previous
 * one started, rather than letting Android route them. A click on a help menu row yields an Intent
 * whose "type" extra selects the list a HelpLevenlActivity shows. A tap in that list yields either
 * another such Intent or one for HelpWebViewActivity carrying "url" and "title" extras. Each
 * helper reads the next started Intent from the shadow of the activity clicked, so every click is
 * paired with exactly one read.
 */
package com.tutk.P2PCam264.vtech.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * setup drives the activity through create, start, resume and visible, so its views exist and
	 * their listeners are set before the test clicks them.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks a row of the help menu and returns the Intent the app starts. */
	private static Intent clickRow(Activity help, int id) {
		help.findViewById(id).performClick();
		return shadowOf(help).getNextStartedActivity();
	}

	/** Taps row pos of a help list and returns the Intent the app starts. */
	private static Intent tap(HelpLevenlActivity level, int pos) {
		ListView lv = level.findViewById(R.id.help_lv);
		// getView builds a fresh row view for pos, and pos is passed as both position and id, so a
		// listener reading either sees the same number.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(level).getNextStartedActivity();
	}

	/**
	 * The adapter's items are cast to String, so this holds only while the list is backed by plain
	 * labels.
	 */
	private static String row(HelpLevenlActivity level, int pos) {
		return (String) ((ListView) level.findViewById(R.id.help_lv)).getAdapter().getItem(pos);
	}

	/**
	 * The component is compared by class name because the started Intent names its target rather
	 * than holding a class.
	 */
	private static void assertOpens(Intent intent, Class<?> cls, String url, String title) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	@Test
	public void helpOpensInstallationGuideContactAndGuidePages() {
		HelpActivity help = start(HelpActivity.class, new Intent());
		assertEquals(help.getString(R.string.help), ((TextView) help.findViewById(R.id.bar_text)).getText().toString());

		Intent guides = clickRow(help, R.id.ll1);
		// -1 as the default makes a missing "type" extra fail instead of matching by accident.
		assertEquals(HelpActivity.type1, guides.getIntExtra("type", -1));
		HelpLevenlActivity models = start(HelpLevenlActivity.class, guides);
		assertEquals(help.getString(R.string.help_1), ((TextView) models.findViewById(R.id.bar_text)).getText().toString());
		assertEquals(4, ((ListView) models.findViewById(R.id.help_lv)).getAdapter().getCount());

		// Row 2 of the model list leads to a language list rather than a page, with the model name
		// carried as the title.
		Intent languages = tap(models, 2);
		assertEquals(HelpActivity.type1_3, languages.getIntExtra("type", -1));
		assertEquals("VS13112-2", languages.getStringExtra("title"));
		HelpLevenlActivity vs13112 = start(HelpLevenlActivity.class, languages);
		// Without a locale qualifier the language rows carry English labels, so row 1 reads
		// "French".
		assertOpens(tap(vs13112, 1), HelpWebViewActivity.class, HelpActivity.INSTALLATION_GUIDE_VS13112_2_FR, "French");

		assertOpens(clickRow(help, R.id.ll4), HelpWebViewActivity.class, HelpActivity.CONTACT_US, help.getString(R.string.help_4));
		// No extras: GuideActivity then takes itself as opened from help (back shown, no next).
		Intent guide = clickRow(help, R.id.ll0);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertNull(guide.getExtras());
	}

	/**
	 * The fr qualifier changes the labels of the language rows, while the url picked for each row
	 * stays the same.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void manualAndFaqOfAModelInThePhonesLanguage() {
		HelpActivity help = start(HelpActivity.class, new Intent());

		HelpLevenlActivity manuals = start(HelpLevenlActivity.class, clickRow(help, R.id.ll2));
		Intent languages = tap(manuals, 1);
		assertEquals(HelpActivity.type2_2, languages.getIntExtra("type", -1));
		HelpLevenlActivity vs13102 = start(HelpLevenlActivity.class, languages);
		assertEquals("Anglais", row(vs13102, 0));
		assertEquals("Français", row(vs13102, 1));
		assertOpens(tap(vs13102, 1), HelpWebViewActivity.class, HelpActivity.APP_MANUAL_VS13112_2_VS13102_FR, "Français");
		// Row 0 of the manual list starts the web view directly, with no language list in between.
		assertOpens(tap(manuals, 0), HelpWebViewActivity.class, HelpActivity.APP_MANUAL_VC931_VC9312_245, "VC931/ VC9312-245");

		HelpLevenlActivity faqs = start(HelpLevenlActivity.class, clickRow(help, R.id.ll3));
		// Row 3 of the FAQ list opens the English FAQ even though the phone's language is French.
		assertOpens(tap(faqs, 3), HelpWebViewActivity.class, HelpActivity.FAQS_VS13102_EN, "VS13102");
	}

	@Test
	public void webViewShowsTheUrlItIsGiven() {
		Intent terms = new Intent().putExtra("url", HelpActivity.TERMS_OF_USE_EN).putExtra("title", "Terms");
		HelpWebViewActivity page = start(HelpWebViewActivity.class, terms);
		// The shadow WebView records the last url given to loadUrl, so this checks what the
		// activity loaded.
		assertEquals(HelpActivity.TERMS_OF_USE_EN, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Terms", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());

		Intent pdf = new Intent().putExtra("url", HelpActivity.INSTALLATION_GUIDE_VC931_EN).putExtra("title", "VC931");
		page = start(HelpWebViewActivity.class, pdf);
		// The installation guide url is not loaded as given but appended to the Google Docs
		// embedded viewer address, while the terms page above loads unchanged.
		assertEquals("http://docs.google.com/gview?embedded=true&url=" + HelpActivity.INSTALLATION_GUIDE_VC931_EN,
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
