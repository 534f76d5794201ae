/*
 * Robolectric tests that drive the main activity as a user would: pressing its buttons, clicking
 * links through the WebView's client, choosing list rows and pressing back. They then check the
 * URL last loaded, the action-bar title, button visibility and stored preferences. Each test
 * starts from a freshly built activity after clearing the static history lists. Helpers call
 * onPageFinished by hand and advance the main looper's clock, which lets tests check where a page
 * scrolls after it loads.
 */
package net.alsavex.biblegrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPanelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Asset URL prefix of the app's pages; loaded() strips it to find the asset file, and link()
	 * adds it to relative links.
	 */
	private static final String PAGES = "file:///android_asset/CUNP/";
	private MainActivity activity;
	private WebView web;

	@Before
	public void start() {
		// These lists are static, so without clearing them, entries from an earlier test would
		// carry over into this one.
		cfg.history.clear();
		cfg.viewhistory.clear();
		cfg.poshistory.clear();
		// setup() takes the activity through create, start and resume, then idle() runs posted
		// work so fragments are attached before the web view is looked up.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		web = web(bibleWebViewFragment.class);
	}

	private void idle() {
		// Runs every task already due on the paused main looper without advancing its clock;
		// delayed tasks stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* the added fragment of that type */
	private Fragment fragment(Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) return fragment;
		}
		// With no match this returns null, so web() on a fragment type that is not added fails
		// with a NullPointerException.
		return null;
	}

	private WebView web(Class<? extends Fragment> type) {
		// Both fragment types used here lay out their web view under the same id, so the type
		// alone picks which one is returned.
		return (WebView) fragment(type).getView().findViewById(R.id.webview);
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	/* the row that the list marks as chosen */
	private int marked(int id) {
		int pressed = ContextCompat.getColor(activity, R.color.pressed_color);
		for (int i = 0; i < list(id).getCount(); i++) {
			// The first row whose background equals pressed_color wins, or -1 if none does; each
			// row view is built fresh from the adapter, and a background that is not a
			// ColorDrawable makes the cast throw.
			if (((ColorDrawable) list(id).getAdapter().getView(i, null, null).getBackground()).getColor() == pressed) return i;
		}
		return -1;
	}

	/* the url last loaded in the view; a page of the app's must be in its assets */
	private String loaded(WebView view) throws IOException {
		String url = shadowOf(view).getLastLoadedUrl();
		// Opening the asset throws IOException if the named file is missing, e.g. PAGES +
		// "gen01.html#s_1" opens CUNP/gen01.html; URLs outside PAGES, such as JavaScript calls,
		// are returned unchecked.
		if (url.startsWith(PAGES)) activity.getAssets().open("CUNP/" + url.substring(PAGES.length()).split("#")[0]).close();
		return url;
	}

	/* the first link of the page that starts with prefix, as the WebView resolves it */
	private String link(String page, String prefix) throws IOException {
		// The \A delimiter matches only at the input's start, so next() returns the whole page as
		// one token.
		String html = new Scanner(activity.getAssets().open("CUNP/" + page), "UTF-8").useDelimiter("\\A").next();
		// Quoting the prefix keeps characters such as : and / literal; the group captures the
		// whole href up to its closing quote.
		Matcher href = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
		// Fails the test if the page has no link with that prefix.
		assertTrue(href.find());
		return href.group(1).contains(":") ? href.group(1) : PAGES + href.group(1);
	}

	/* as the WebView calls it when a page has loaded, then the time its scroll waits */
	private void finishLoading() throws IOException {
		// The URL passed as finished is the one last loaded, and loaded() first checks that its
		// asset exists.
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
		// Advancing the clock, unlike idle(), also runs tasks posted with a delay of up to 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private boolean clickLink(String url) {
		// Returns whether the client handled the URL itself instead of letting the WebView load
		// it; the tests expect true for both in-app and outside links.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void back() {
		// Calls onBackPressed directly rather than sending a key event; idle() then lets any
		// fragment transaction it starts run.
		activity.onBackPressed();
		idle();
	}

	private String storedString(String key) {
		return PreferencesUtil.getString(activity, key, "");
	}

	private int stored(String key) {
		// An absent key reads as 0, so an expected 0 cannot tell a stored 0 from a missing key.
		return PreferencesUtil.getInt(activity, key, 0);
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void startsOnGenesisOne() throws IOException {
		// The first start opens the first book's first chapter at anchor s_1; later tests write
		// the same URL as gen01.html.
		assertEquals(PAGES + cfg.bookNames[0] + "01.html#s_1", loaded(web));
		assertEquals("創世記 第一章", title());
		assertEquals(View.GONE, visibility(R.id.button_back));
		// VISIBLE is 0 while INVISIBLE and GONE set bits, so the OR equals VISIBLE only when all
		// three buttons are visible.
		assertEquals(View.VISIBLE, visibility(R.id.button_select_bible) | visibility(R.id.button_info) | visibility(R.id.button_setting));
		Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
		String colours = "";
		// Reads the colour defaults written on first start; a missing key would show as null in
		// the joined string.
		for (String key : new String[] {"colorvi", "bgvi", "colorvsa", "bgvsa", "colorvsb", "bgvsb", "colorvn", "bgvn", "colorvm", "bgvm"}) {
			colours += stored.get(key) + " ";
		}
		assertEquals("#000000 #ffffff #ff0000 #ffffff #ffffff #ff0000 #ffffff #002060 #ff0000 #ffff99 ", colours);
		// recreate() destroys the activity and builds a new one from its saved state; a single
		// fragment afterwards shows restored fragments are not added a second time.
		activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get(); // as on a rotation
		idle();
		assertEquals(1, activity.getFragmentManager().getFragments().size());
	}

	@Test
	public void infoAndBack() throws IOException {
		click(R.id.button_info);
		assertEquals(PAGES + "info.html", loaded(web));
		assertEquals(View.VISIBLE, visibility(R.id.button_back));
		back();
		assertEquals(PAGES + "gen01.html#s_1", loaded(web));
		assertEquals("創世記 第一章", title());
		assertEquals(View.GONE, visibility(R.id.button_back));
		// Back at the start page, backPage() reports false and the page stays as it was.
		assertFalse(((bibleWebViewFragment) fragment(bibleWebViewFragment.class)).backPage());
		assertEquals(PAGES + "gen01.html#s_1", loaded(web));
	}

	@Test
	public void crossReferenceAndBackToTheScrollPosition() throws IOException {
		finishLoading();
		web.scrollTo(0, 500);
		assertTrue(clickLink(link("gen01.html", "bible://")));
		assertEquals(PAGES + "psa08.html#s_6", loaded(web));
		assertEquals(PAGES + "psa08.html#s_6", cfg.viewhistory.get(cfg.viewhistory.size() - 1));
		assertEquals("詩篇 第八章", title());
		// Stored positions count from 1: Psalms is the 19th book and is stored as 19, while the
		// select lists mark it at row 18.
		assertEquals("19 8 6", stored("sbook") + " " + stored("schapter") + " " + stored("ssection"));
		// Scrolling to the top first shows that the 500 restored below comes from the history, not
		// from the view's current offset.
		web.scrollTo(0, 0);
		back();
		assertEquals(PAGES + "gen01.html#s_1", loaded(web));
		assertEquals("創世記 第一章", title());
		finishLoading();
		// The earlier offset returns only after onPageFinished and the 200 ms wait.
		assertEquals(500, web.getScrollY());
	}

	@Test
	public void outsideLinkOpensTheBrowser() throws IOException {
		String url = link("info.html", "http");
		// A true result means the WebView does not load the link; a view intent carries it to a
		// browser and the page stays on Genesis 1.
		assertTrue(clickLink(url));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		assertEquals(PAGES + "gen01.html#s_1", loaded(web));
	}

	@Test
	public void notePageShowsBack() throws IOException {
		assertTrue(clickLink(link("gen01.html", "fhl")));
		assertEquals(PAGES + "fhlgen01.html", loaded(web));
		// The note page counts as a side page, so the back button appears as it does for
		// info.html.
		assertEquals(View.VISIBLE, visibility(R.id.button_back));
	}

	@Test
	public void reopeningTheChapterScrollsToWhereItWasRead() throws IOException {
		finishLoading();
		web.scrollTo(0, 300);
		// The scroll callback saves the offset at once, both in preferences and as the last entry
		// of the position history.
		assertEquals(300, stored("sposition"));
		assertEquals(300, (int) cfg.poshistory.get(cfg.poshistory.size() - 1));
		// A second activity reads the saved chapter and opens it without the #s_1 anchor; after
		// loading it scrolls back to 300.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		web = web(bibleWebViewFragment.class);
		assertEquals(PAGES + "gen01.html", loaded(web));
		finishLoading();
		assertEquals(300, web.getScrollY());
	}

	@Test
	public void pagesReadTheSettings() {
		// Page scripts reach the settings through the object registered under the name
		// JSInterface; getSetting returns stored values as strings, e.g. the default font size
		// "30".
		bibleWebViewFragment.JavaScriptInterface settings = (bibleWebViewFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
		assertEquals("30", settings.getSetting("fontsize"));
		assertEquals("#002060", settings.getSetting("bgvn"));
	}

	@Test
	public void selectAPassage() throws IOException {
		click(R.id.button_select_bible);
		assertEquals(66, list(R.id.book_select).getCount());
		assertEquals("出埃及記", list(R.id.book_select).getItemAtPosition(1));
		// Position 1 picks the second book; its 40 chapters fill the chapter list, and the section
		// list stays empty until a chapter is picked.
		list(R.id.book_select).performItemClick(null, 1, 1);
		assertEquals(40, list(R.id.chapter_select).getCount());
		assertEquals("一章", list(R.id.chapter_select).getItemAtPosition(0));
		assertEquals(0, list(R.id.section_select).getCount());
		list(R.id.chapter_select).performItemClick(null, 2, 2);
		assertEquals(22, list(R.id.section_select).getCount());
		assertEquals("一節", list(R.id.section_select).getItemAtPosition(0));
		// Chapter row 2 and section row 4 count from 0, so the page is exo03.html with anchor s_5
		// and the stored values are 2, 3 and 5.
		list(R.id.section_select).performItemClick(null, 4, 4);
		idle();
		assertEquals(PAGES + "exo03.html#s_5", shadowOf(web).getLastLoadedUrl());
		assertEquals("出埃及記 第三章", title());
		assertEquals("2 3 5", stored("sbook") + " " + stored("schapter") + " " + stored("ssection"));
		// Picking a section hides the selector and shows the page.
		assertTrue(fragment(bibleSelectFragment.class).isHidden());
		// Jumping by link to 19,8,6 moves the selector's marks to 0-based rows 18, 7 and 5 when it
		// is opened again.
		clickLink("bible://19,8,6");
		click(R.id.button_select_bible);
		assertEquals("18 7 5", marked(R.id.book_select) + " " + marked(R.id.chapter_select) + " " + marked(R.id.section_select));
		back();
		assertTrue(fragment(bibleSelectFragment.class).isHidden());
		assertFalse(fragment(bibleWebViewFragment.class).isHidden());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		// The first back only shows a toast; the 2100 ms wait passes the two-second window, so the
		// second back shows another toast, and only the third, inside the new window, finishes the
		// activity.
		back();
		assertEquals("請再按返回結束程式", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fontSizeReachesTheOpenPages() throws IOException {
		click(R.id.button_setting);
		// Opening the prologue creates the other fragment so its web view exists to receive the
		// font size; back then returns to the settings.
		click(R.id.setting_r1);
		back();
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(50);
		// Progress 50 shows as 120 in the label and reaches both open pages as a scale of 1.2.
		assertEquals(50, stored("fontsize"));
		assertTrue(((TextView) activity.findViewById(R.id.textSizeLabel)).getText().toString().startsWith("字體大小 120"));
		// The last load in each view is a JavaScript call, not a page, so loaded() skips its asset
		// check.
		assertEquals("Javascript:updateSetting('fontsize', '1.2')", loaded(web));
		assertEquals("Javascript:updateSetting('fontsize', '1.2')", loaded(web(bibleOtherFragment.class)));
	}

	@Test
	public void colourPickerOnEachButtonAndAChoiceRecolours() {
		click(R.id.button_setting);
		int[] buttons = {R.id.btn_vi, R.id.btn_vibg, R.id.btn_vsa, R.id.btn_vsabg, R.id.btn_vsb, R.id.btn_vsbbg, R.id.btn_vn, R.id.btn_vnbg, R.id.btn_vm, R.id.btn_vmbg};
		String[] keys = {"colorvi", "bgvi", "colorvsa", "bgvsa", "colorvsb", "bgvsb", "colorvn", "bgvn", "colorvm", "bgvm"};
		DialogFragment picker = null;
		for (int i = 0; i < buttons.length; i++) {
			// The previous picker is dismissed first so the tag lookup finds the one the next
			// button opens.
			if (picker != null) picker.dismiss();
			click(buttons[i]);
			picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color-picker-dialog");
			// The key is the assertion message, naming which button's picker started from the
			// wrong stored colour.
			assertEquals(keys[i], Color.parseColor(storedString(keys[i])), picker.getArguments().getInt("color"));
		}
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		// Takes the third preset swatch of the last dialog, the one opened for bgvm.
		ColorPanelView preset = (ColorPanelView) ((GridView) dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView))
				.getChildAt(2).findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view);
		// Masks off alpha and prints six upper-case hex digits, e.g. 0xFF123456 becomes #123456,
		// matching the stored form.
		String chosen = String.format("#%06X", 0xFFFFFF & preset.getColor());
		preset.performClick();
		// Confirming stores the colour, repaints the sample view and sends the new value to the
		// page.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(chosen, storedString("bgvm"));
		assertEquals(Color.parseColor(chosen), ((ColorDrawable) activity.findViewById(R.id.vmtext).getBackground()).getColor());
		assertEquals("Javascript:updateSetting('bgvm', '" + chosen + "')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void prologueAndDescriptionThenBack() throws IOException {
		click(R.id.button_setting);
		click(R.id.setting_r1);
		WebView other = web(bibleOtherFragment.class);
		assertEquals(PAGES + "prologue.html", loaded(other));
		back();
		assertTrue(fragment(bibleOtherFragment.class).isHidden());
		assertFalse(fragment(bibleSettingFragment.class).isHidden());
		click(R.id.setting_r2);
		// The same web view shows the description, so the other fragment is reused rather than
		// rebuilt.
		assertSame(other, web(bibleOtherFragment.class));
		assertEquals(PAGES + "description.html", loaded(other));
		back();
		// The first back hides the description and the second hides the settings, leaving no back
		// button.
		back();
		assertTrue(fragment(bibleSettingFragment.class).isHidden());
		assertEquals(View.GONE, visibility(R.id.button_back));
	}

	@Test
	public void feedbackMail() {
		click(R.id.button_setting);
		click(R.id.setting_r3);
		// Mail goes out through a chooser that wraps a send intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("文法聖經－意見或問題匯報", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// From here, starting an activity that nothing can handle throws, which the app reports
		// with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.setting_r3);
		assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
	}
}
