/*
 * Shows a single local page in a web view with JavaScript on. The first URL comes from its
 * "filepath" argument and later ones from loadUrl.
 */
package net.alsavex.biblegrammar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class bibleOtherFragment extends Fragment {
	private WebView webV;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bible, container, false);
	}

	/**
	 * webV is set in onActivityCreated, so this and updateSetting work only after that.
	 */
	public void loadUrl(String url){
		webV.loadUrl(url);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webV = (WebView)  getView().findViewById(R.id.webview);
		webV.getSettings().setJavaScriptEnabled(true);
		webV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		String filepath = getArguments().getString("filepath");
		webV.loadUrl(filepath);
	}

	/**
	 * Calls updateSetting in the loaded page through a javascript: URL, with both strings placed
	 * inside single quotes.
	 */
	public void updateSetting(String type, String value){
		webV.loadUrl("Javascript:updateSetting('"+type+"', '"+value+"')");
	}
}
