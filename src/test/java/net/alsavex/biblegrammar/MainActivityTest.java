package net.alsavex.biblegrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PAGES = "file:///android_asset/CUNP/";
	private MainActivity activity;
	private WebView web;

	@Before
	public void start() {
		cfg.history.clear();
		cfg.viewhistory.clear();
		cfg.poshistory.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		web = web(bibleWebViewFragment.class);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* the WebView of the added fragment of that type */
	private WebView web(Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) return (WebView) fragment.getView().findViewById(R.id.webview);
		}
		return null;
	}

	/* the url last loaded in the view; a page of the app's must be in its assets */
	private String loaded(WebView view) throws IOException {
		String url = shadowOf(view).getLastLoadedUrl();
		if (url.startsWith(PAGES)) activity.getAssets().open("CUNP/" + url.substring(PAGES.length()).split("#")[0]).close();
		return url;
	}

	/* the first link of the page that starts with prefix, as the WebView resolves it */
	private String link(String page, String prefix) throws IOException {
		String html = new Scanner(activity.getAssets().open("CUNP/" + page), "UTF-8").useDelimiter("\\A").next();
		Matcher href = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
		assertTrue(href.find());
		return href.group(1).contains(":") ? href.group(1) : PAGES + href.group(1);
	}

	/* as the WebView calls it when a page has loaded, then the time its scroll waits */
	private void finishLoading() throws IOException {
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(web));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private boolean clickLink(String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void back() {
		activity.onBackPressed();
		idle();
	}

	private int stored(String key) {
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
		assertEquals(PAGES + cfg.bookNames[0] + "01.html#s_1", loaded(web));
		assertEquals("創世記 第一章", title());
		assertEquals(View.GONE, visibility(R.id.button_back));
		assertEquals(View.VISIBLE, visibility(R.id.button_select_bible) | visibility(R.id.button_info) | visibility(R.id.button_setting));
		Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
		String colours = "";
		for (String key : new String[] {"colorvi", "bgvi", "colorvsa", "bgvsa", "colorvsb", "bgvsb", "colorvn", "bgvn", "colorvm", "bgvm"}) {
			colours += stored.get(key) + " ";
		}
		assertEquals("#000000 #ffffff #ff0000 #ffffff #ffffff #ff0000 #ffffff #002060 #ff0000 #ffff99 ", colours);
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
	}

	@Test
	public void crossReferenceAndBackToTheScrollPosition() throws IOException {
		finishLoading();
		web.scrollTo(0, 500);
		clickLink(link("gen01.html", "bible://"));
		assertEquals(PAGES + "psa08.html#s_6", loaded(web));
		assertEquals(PAGES + "psa08.html#s_6", cfg.viewhistory.get(cfg.viewhistory.size() - 1));
		assertEquals("詩篇 第八章", title());
		assertEquals("19 8 6", stored("sbook") + " " + stored("schapter") + " " + stored("ssection"));
		web.scrollTo(0, 0);
		back();
		assertEquals(PAGES + "gen01.html#s_1", loaded(web));
		assertEquals("創世記 第一章", title());
		finishLoading();
		assertEquals(500, web.getScrollY());
	}

	@Test
	public void outsideLinkOpensTheBrowser() throws IOException {
		String url = link("info.html", "http");
		assertTrue(clickLink(url));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		assertEquals(PAGES + "gen01.html#s_1", loaded(web));
	}

	@Test
	public void notePageShowsBack() throws IOException {
		clickLink(link("gen01.html", "fhl"));
		assertEquals(PAGES + "fhlgen01.html", loaded(web));
		assertEquals(View.VISIBLE, visibility(R.id.button_back));
	}

	@Test
	public void reopeningTheChapterScrollsToWhereItWasRead() throws IOException {
		finishLoading();
		web.scrollTo(0, 300);
		assertEquals(300, stored("sposition"));
		assertEquals(300, (int) cfg.poshistory.get(cfg.poshistory.size() - 1));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		web = web(bibleWebViewFragment.class);
		assertEquals(PAGES + "gen01.html", loaded(web));
		finishLoading();
		assertEquals(300, web.getScrollY());
	}

	@Test
	public void pagesReadTheSettings() {
		bibleWebViewFragment.JavaScriptInterface settings = (bibleWebViewFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
		assertEquals("30", settings.getSetting("fontsize"));
		assertEquals("#002060", settings.getSetting("bgvn"));
	}
}
