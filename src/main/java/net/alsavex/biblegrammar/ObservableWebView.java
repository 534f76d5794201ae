/*
 * Extends WebView so that every scroll change is reported to at most one registered callback, with
 * only the new left and top offsets; the old offsets are dropped.
 */
package net.alsavex.biblegrammar;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/* A WebView that tells its callback where it has scrolled to */
public class ObservableWebView extends WebView {
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// No callback is required; until one is set, scrolls are handled only by the base view.
		if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}
}
