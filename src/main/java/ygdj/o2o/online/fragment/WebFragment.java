/*
 * Shows either a web page or an HTML string in a WebView with JavaScript and DOM storage enabled,
 * switching the loading indicator on at page start and off at page finish. With a positive cid, an
 * order button slides up after a three-second delay. Tapping it opens OrderActivity for that cid,
 * first asking the user to bind an account when the client uid is 0. webBack lets the host step
 * back through page history before leaving.
 */
package ygdj.o2o.online.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import larry.util.Log;

import ygdj.o2o.model.Client;
import ygdj.o2o.online.App;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.OrderActivity;
import ygdj.o2o.online.R;

public class WebFragment extends BaseFragment {
	private static final String TAG = WebFragment.class.getName();
	private TextView mButton;
	private WebView mWebView;

	/**
	 * cid of 0 or less means no order button is shown.
	 */
	public static WebFragment newInstance(String data, String title, long cid) {
		WebFragment f = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("data", data);
		bundle.putLong("cid", cid);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initMenu() {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_web, null);
		mWebView = (WebView) v.findViewById(R.id.webView);
		mButton = (TextView) v.findViewById(R.id.web_order);
		String url = getArguments().getString("data");
		// Defaults to 0 when absent, which skips the button setup below.
		final long cid = getArguments().getLong("cid", 0);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setDomStorageEnabled(true);

		mWebView.setWebViewClient(new WebClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// "data" holds either a web address or raw HTML
		if (url.startsWith("http://") || url.startsWith("https://")) {
			mWebView.loadUrl(url);
		} else {
			// With a null base URL, relative links inside the HTML have no base to resolve
			// against.
			mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		}

		mWebView.setHorizontalScrollBarEnabled(false);
		if (cid > 0) {

			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPublishWithCategory(cid);
				}
			});

			float height = getResources().getDimension(R.dimen.actionbar_size);
			// Slides translationY from one action-bar height down to 0 over 500 ms, so the button
			// rises into place; it is made visible when the animation reports its start.
			ObjectAnimator animator = ObjectAnimator.ofFloat(mButton, "translationY", height, 0).setDuration(500);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					mButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

			});
			animator.setStartDelay(3000);
			animator.start();

		}
		return v;
	}

	/**
	 * Returns true only when it consumed a back step; it returns false before the view exists or
	 * when there is no history.
	 */
	public boolean webBack() {
		if (mWebView == null)
			return false;

		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public void showPublishWithCategory(long id) {
		// A uid of 0 means no bound account, so the bind dialog comes first.
		if (App.getInstance().getClient().getUid() == 0) {
			showBind(id);
		} else {
			OrderActivity.invoke(getActivity(), id);
			getActivity().overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
		}
	}

	public void showBind(final long id) {
		FragmentHelper.showDialog(getFragmentManager(), AccountBindFragment.newInstance(new AccountBindFragment.OnBindListener() {

			@Override
			public void onBind(Client client) {
				App.getInstance().setClient(client);
				// Retries with the new client: if its uid is still 0, the bind dialog shows again.
				showPublishWithCategory(id);
			}

		}));
	}

	class WebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView webview, String url) {
			// Paired with showLoading in onPageStarted, so each page load turns the indicator on
			// and then off.
			closeLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Log.d("MyWebChromeClient",
					cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
			// Returning true marks the console message as handled after it is logged here.
			return true;
		}

	}

}
