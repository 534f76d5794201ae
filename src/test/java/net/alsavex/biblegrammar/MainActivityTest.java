package net.alsavex.biblegrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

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

	private String loaded(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void startsOnGenesisOne() {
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
}
