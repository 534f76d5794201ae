package net.alsavex.biblegrammar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows pages in a WebView. cfg.viewhistory and cfg.poshistory are parallel lists: the last
 * entries are the current URL and its scroll Y. Every push or pop must touch both.
 */
public class bibleWebViewFragment extends Fragment {
	/**
	 * True while a scripture page (under CUNP but not CUNP/fhl) is shown. Only then is the scroll
	 * position saved to "sposition".
	 */
	private boolean isBiblePage = false;
	/**
	 * Scroll Y to restore after going back. -1 means none.
	 */
	private int pagepos = -1;
	private ObservableWebView webV;
	public View thisView;
	/**
	 * True while a page loads, so scroll events from loading or jumping do not overwrite saved
	 * positions. It is cleared in onPageFinished.
	 */
	private boolean lockscroll = true;

	/**
	 * Callbacks the container Activity must implement
	 */
	public interface OnViewClicked {
		public void OnViewClicked(int book, int chapter, int section);
		public void OnLoadedFHL();
	}
	
	OnViewClicked _mClickListener;

	/**
	 * Called when the Activity is attached to Fragment (occurs once)
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Make sure that container activity implement the callback interface
		try {
			_mClickListener = (OnViewClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnViewClicked");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bible, container, false);
	}

	/* 回頁 */
	public boolean backPage() {
		// The last entry is the current page, so going back needs at least two.
		if (cfg.viewhistory.size() > 1) {
			cfg.viewhistory.remove(cfg.viewhistory.size() - 1);
			cfg.poshistory.remove(cfg.poshistory.size() - 1);
			String loadurl = cfg.viewhistory.get(cfg.viewhistory.size() - 1);
			if (cfg.history.get(loadurl) != null) {
				bibleObject bibleO = cfg.history.get(loadurl);
				_mClickListener.OnViewClicked(bibleO.book, //bible book
						bibleO.chapter, //bible chapter
						bibleO.section); //bible section
			}
			// -1 means no position was recorded for that page.
			if (cfg.poshistory
					.get(cfg.poshistory.size() - 1) != -1) {
				pagepos = cfg.poshistory.get(cfg.poshistory.size() - 1);
			}
			// The view stays hidden until onPageFinished or jumpToY shows it, so the jump is not
			// seen.
			webV.setVisibility(View.INVISIBLE);
			webV.loadUrl(loadurl);
			lockscroll = true;
		}
		// This reports the size after popping. With 2 entries it goes back and still returns
		// false.
		return (cfg.viewhistory.size() > 1);
	}
	
	public void setBibleHistory(String url){
		// history記錄/處理
		String[] array = url.substring(8).split(",");
		int book = Integer.parseInt(array[0]);
		int chapter = Integer.parseInt(array[1]);
		int section = Integer.parseInt(array[2]);
		_mClickListener.OnViewClicked(book, //bible book
				chapter, //bible chapter
				section); //bible section
	}
	
	/* Load bible */
	public void loadUrl(String url) {
		webV.setVisibility(View.INVISIBLE);
		cfg.viewhistory.add(url);
		cfg.poshistory.add(-1);
		webV.loadUrl(url);	
		lockscroll = true;
	}
	
	/* Detect current page if bible page */
	private boolean isBiblePage(String url){
		// CUNP/fhl pages are excluded even though they sit under CUNP.
		if (!url.startsWith("file:///android_asset/CUNP/fhl") && url.startsWith("file:///android_asset/CUNP")) {
			return true;
		}else {
			return false;
		}
	}
	
	public class JavaScriptInterface {
		  private Activity activity;
		 
		  public JavaScriptInterface(Activity activity) {
		    this.activity = activity;
		  }
		 
		  /* Get setting for javascript */
		  @SuppressWarnings("unused")
		  @JavascriptInterface
		  public String getSetting(String key) {
			// Font size is returned as the raw stored integer, and other keys as strings with ""
			// as the default.
			if (key.equals("fontsize")){
		    	return "" + PreferencesUtil.getInt(getActivity(), key, 30);
		    }else{
		    	return "" + PreferencesUtil.getString(getActivity(), key, "");
		    }
		  }
	}
	
	 /* Onload of the Activity */
	@SuppressLint("JavascriptInterface")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		thisView = getView();

		// Set WebView Component
		webV = (ObservableWebView) thisView.findViewById(R.id.webview);
		// Lisener when scrolling
		webV.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int l, int t) {
				/* Only auto update history when not load the page or go to the history position */
				if (!lockscroll){
					/* if is the Bible page then remember current position by shared var of bible */
					if (isBiblePage) PreferencesUtil.
						putInt(getActivity(), "sposition", t);
					/* remember current position in the history */
					cfg.poshistory.set((cfg.poshistory.size() - 1), t);
				}
			}
		});
		webV.getSettings().setJavaScriptEnabled(true);
		webV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		/* Listener of the webview */
		webV.setWebViewClient(new WebViewClient() {
			/* When click a site at the webview */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// when webview came to "bible://" url, we should load the page
				// we expect
				// and save the history object

				// check for http websites
				if (url.startsWith("http")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(browserIntent);

					return true;
				} else {
					
					if(isBiblePage(url)){
						isBiblePage = true;
					} else {
						isBiblePage = false;
					}
					
					if (url.startsWith("file:///android_asset/CUNP/fhl")){
						_mClickListener.OnLoadedFHL();
					}
					
					if (url.startsWith("bible://")) {
						String[] array = url.substring(8).split(",");
						int book = Integer.parseInt(array[0]);
						int chapter = Integer.parseInt(array[1]);
						int section = Integer.parseInt(array[2]);

						bibleObject bibleO = new bibleObject(book, chapter,
								section);
						// Books are 1-based and chapters padded to two digits. Book 1, chapter 3,
						// section 5 gives bookNames[0] + "03.html#s_5".
						String loadurl = "file:///android_asset/CUNP/"
								+ cfg.bookNames[book - 1]
								+ String.format("%02d", chapter) + ".html#s_"
								+ section;
						
						/* Reset the saved scroll position of the bible page */
						PreferencesUtil.putInt(getActivity(),"sposition", -1);
						
						//如開頁沒載入過則記錄一下經文資料
						if (cfg.history.get(loadurl) == null) {
							cfg.history.put(loadurl, bibleO);
						}
						cfg.viewhistory.add(loadurl);
						cfg.poshistory.add(-1);
						// history記錄/處理
						setBibleHistory(url);
						
						view.loadUrl(loadurl);
						lockscroll = true;
					} else {
						cfg.viewhistory.add(url);
						cfg.poshistory.add(-1);
						view.loadUrl(url);
						lockscroll = true;
					}
				}
				// Every non-web URL is loaded here by hand so it is recorded in history.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				lockscroll = false;
				/* Run after the webview is loaded */
				if(isBiblePage(url)){
					isBiblePage = true;
					
				    int pageTop = PreferencesUtil.
				    			getInt(getActivity(), "sposition", -1); 
				    // A position from going back wins over the saved position. With neither, the
				    // page shows where it loaded.
				    if (pagepos != -1){
				    	jumpToY(pagepos);
				    	pagepos = -1;
				    	Log.e("debug_app", "onPageFinished_pagepos:" + pagepos);
				    }else if (pageTop != -1) {
					    jumpToY(pageTop);
					    Log.e("debug_app", "onPageFinished_pageTop:" + pageTop);
				    }else {
				    	webV.setVisibility(View.VISIBLE);
				    }
				}else{
					webV.setVisibility(View.VISIBLE);
					isBiblePage = false;	
				}
				Log.e("debug_app", "onPageFinished:" + url);
			}
		});

		// Start url from the arguments
		String url = getArguments().getString("filepath");
		cfg.viewhistory.add(url);
		cfg.poshistory.add(-1);
		
		//Add javascript interface
		webV.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JSInterface");
		//Load the page
		webV.loadUrl(url);
		
		webV.setVisibility(View.INVISIBLE);
		lockscroll = true;
		Log.e("debug_app", "onActivityCreated:" + url);
	}
	
	/* Move to the point of page by Y */
	private void jumpToY(final int yLocation) {
	    // The 200 ms delay gives the page time to lay out before scrolling. The view becomes
	    // visible only after the scroll.
	    webV.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	/* Scroll to the position and make visible */
	        	webV.scrollTo(0, yLocation);
				webV.setVisibility(View.VISIBLE);
	        }
	    }, 200L);   
	}
	
	/* Update webpage's setting */
	public void updateSetting(String type, String value){
		// This runs the loaded page's updateSetting(type, value). It has no effect unless the page
		// defines that function.
		webV.loadUrl("Javascript:updateSetting('"+type+"', '"+value+"')");
	}

}
