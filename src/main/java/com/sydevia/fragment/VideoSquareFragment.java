/*
 * Hosts a web page in a WebView and bridges it to native screens: the page calls methods on this
 * object through JavaScript, and links to video pages are intercepted and opened in
 * ShortVideoActivity. The fragment registers with FunSDK when its view is created and unregisters
 * in onDestroy. When FunSDK answers with message 5012, the returned list of login URLs is replayed
 * one after another in a second WebView, with loadIndex tracking the progress across page-finished
 * callbacks. A player fragment, liveFragment, is added to or removed from R.id.content on request,
 * and the listener is told to hide or show its own view to match. A refresh overlay replaces the
 * page content whenever there is no network or a load fails.
 */
package com.sydevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.Strings;
import com.mobile.base.BaseFragment;
import com.sydevia.MainActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.widget.MoveRelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.util.ByteUtils;
import app.util.ScreenUtil;
import app.util.DeviceTypeChecker;
import app.util.NetworkUtils;
import app.util.ShareHelper;

public class VideoSquareFragment extends BaseFragment implements IFunSDKResult, View.OnClickListener {

	public View rootView;
	public MainActivity activity;
	public WebView webView;
	public WebView loginWebView;
	public View refreshView;
    public ProgressBar progressBar;
    public MoveRelativeLayout shareView, reloadView;
    
    /**
     * Filled by OnFunSDKResult; st_str holds the login URLs that loginWebView loads in order.
     */
    public Strings responseStrings = new Strings();
    /**
     * Index of the next login URL for loginWebView to load; it keeps growing past the end of
     * st_str, which stops the chain.
     */
    public int loadIndex = 0;
	public Fragment liveFragment;
	/**
	 * Handle returned by FunSDK.RegUser, needed to unregister the same registration in onDestroy.
	 */
	private int userId;
    
	/**
	 * Implemented by the host to hide its own view while the square player is shown, and to show
	 * it again when the player is removed.
	 */
	public interface PlayerVisibilityListener{
		public void setVisibility2(int visibility);
	}

	public PlayerVisibilityListener listener;
    
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {

		// A negative arg1 marks a failed request, so no URLs are stored and nothing is loaded.
		if (msg.arg1 < 0) {
			System.err.println("Failed to get synchronized login information！！！！");
			return 0;
		}
		
		switch (msg.what) {
		
		case 5012:
			
			if (ex.pData != null) {
				ByteUtils.bytesToObj(responseStrings, ex.pData);
				
				System.out.println("square-->login info received");

				// Loading st_str[0] here and setting the index to 1 starts the chain. With three
				// URLs, each onPageFinished then loads index 1, then 2; at index 3 nothing loads
				// and the chain ends.
				loadIndex = 0;
				loadIndex++;
				if (loginWebView != null) {
					loginWebView.loadUrl(ByteUtils.bytesToString(responseStrings.st_str[0]));
				}
			}
			
			break;

		default:
			break;
		}
		
		return 0;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.fragment_video_square, container, false);
		
		// Registering here lets FunSDK results arrive in OnFunSDKResult; the id is kept for
		// UnRegUser.
		userId = FunSDK.RegUser(this);
		
		initViews();
		
		setupWebViews();

		// An empty URL makes loadHomePage choose the start page by app type.
		loadHomePage("");
		
		return rootView;
	}

	public final void initViews() {

		/** 网页展示 */
		webView = (WebView) rootView.findViewById(R.id.webview);
		/** 登录链接 */
		loginWebView = (WebView) rootView.findViewById(R.id.login_webview);
		/** 分享 */
		shareView = (MoveRelativeLayout) rootView.findViewById(R.id.web_share_view);
		// viewWidth and viewHeight are inherited fields; the share button is placed at the right
		// edge, halfway down, and the reload button 100 pixels below it.
		shareView.setPosition(viewWidth, viewHeight/2, 0);
		shareView.setOnClickListener(this);
		/** 进度条 */
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

        reloadView = (MoveRelativeLayout) rootView.findViewById(R.id.reload_view);
        reloadView.setPosition(viewWidth, viewHeight/2+100, 0);
        reloadView.setOnClickListener(this);
        
	}
	
	@SuppressLint("NewApi")
	public final void setupWebViews() {
		
		// WebView 加载web资源
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Blocks insecure subresources on secure pages, from API 21 where this setting exists.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page scripts reach showPlayer, hidePlayer, live and shortVideo through the JavaScript
        // object named VideoPlay.
        webView.addJavascriptInterface(this, "VideoPlay");
        String userAgent = webView.getSettings().getUserAgentString();
        // The suffix on the user agent lets the page tell that it is running inside this Android
        // app.
        webView.getSettings().setUserAgentString(userAgent + ";xm-android-m");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// With no network, navigation is cancelled so the WebView does not show its own
            	// error page.
            	if (NetworkUtils.getNetworkState(activity) == 0) {
					return true;
				}

            	if (openVideoUrl(url)) {
					return true;
				}
            	
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
			public void onPageFinished(WebView view, String url) {
				
				if (responseStrings != null) {
					if (getActivity() == null) {
						return;
					}
					
				}
			}

			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load removes any refresh overlay left by an earlier failure.
                removeWebViewChild();
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// A failed load covers the page with the refresh overlay.
            	showRefreshView();
            }
        });
        
        // 设置Web视图
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        
		// 依次加载所有登录链接
		loginWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				if (loadIndex < responseStrings.st_str.length) {
					loginWebView.loadUrl(ByteUtils.bytesToString(responseStrings.st_str[loadIndex]));
				}
				loadIndex++;
				
				super.onPageFinished(view, url);
			}
		});
		
	}

	public void loadHomePage(String url) {
		// A non-empty URL bypasses the home page and goes through openVideoUrl, which only acts on
		// video links.
		if (StringUtils.isStringNULL(url)) {
            if (NetworkUtils.getNetworkState(activity) == 0) {
				showRefreshView();
			} else {
				if (DeviceTypeChecker.isMainApp) {
					webView.loadUrl("https://m.plaza.example");
				}
				else {
					webView.loadUrl("http://m.v.vendor.example");
				}
			}
		}else {
			openVideoUrl(url);
		}
	}
    
    public final boolean openVideoUrl(String url) {
        // Only the first query parameter is extracted. For "a/video/x?t=1&b=2", firstParam is
        // "t=1", so the video branch is skipped and false is returned.
        int indexOfQue = url.indexOf("?");
        int indexOfAnd = indexOfQue < 0 ? -1 : url.indexOf("&", indexOfQue);
        String firstParam = indexOfQue < 0 ? "" : url.substring(indexOfQue + 1, indexOfAnd < 0 ? url.length() : indexOfAnd);
        if (url.contains("/video/") && !(firstParam.equals("t=1"))) {
        	if (ScreenUtil.isContextValid(getActivity())) {
				Intent intent = new Intent(getActivity(), ShortVideoActivity.class);
				// The last path segment becomes the uuid, so "a/video/abc" gives "abc".
				String[] urlArr = url.split("/");
				intent.putExtra("opentype", 0);
				intent.putExtra("uuid", urlArr[urlArr.length-1]);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
			// True is returned even when the activity context is not valid, so the WebView still
			// does not load the link itself.
			return true;
    	} else if (url.contains("http://www.vendor.example/")) {
			if (ScreenUtil.isContextValid(getActivity())) {
				Intent intent = new Intent(getActivity(), ShortVideoActivity.class);
				intent.putExtra("opentype", 2);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
			return true;
    	}
		return false;
    }

	public final void createRefreshView() {
		// The overlay is inflated once and then reused; its root and its text view both route
		// clicks to onClick.
		if (refreshView == null) {
			refreshView = LayoutInflater.from(activity).inflate(R.layout.layout_webview_refresh, null);
			BaseActivity.translateViews((ViewGroup) refreshView);
			refreshView.findViewById(R.id.layoutRoot).setOnClickListener(this);
			refreshView.findViewById(R.id.refresh_web_tv).setOnClickListener(this);
		}
	}

	public final void showRefreshView() {
		createRefreshView();
		// The overlay is kept at index 0 of the WebView, so it is removed before being added
		// again, which stops it from stacking.
		if (webView.getChildCount() > 0) {
			webView.removeViewAt(0);
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.addView(refreshView, lp);
	}

	public final void removeWebViewChild() {
		if (webView.getChildCount() > 0) {
            webView.removeViewAt(0);
        }
	}

	@Override
	public void onAttach(Activity activity) {
	    // The cast throws ClassCastException if the host is not a MainActivity.
	    this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.web_share_view:
		case R.id.activity_web_share:
			 // Shares the URL of the page currently shown.
			 ShareHelper.getInstance(activity).shareText(webView.getUrl());
			break;
		case R.id.refresh_web_tv:
			// The overlay's refresh action checks the network first and only shows a toast when
			// offline; the floating reload button reloads without that check.
			if (NetworkUtils.getNetworkState(activity) == 0) {
				Toast.makeText(activity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
				return;
			}
			reloadPage();
			break;
		case R.id.reload_view:
			reloadPage();
		default:
			break;
		}
		
	}

	public void reloadPage() {
		// Passing true clears the disk cache as well, so the reload fetches fresh content.
		webView.clearCache(true);
		// No URL means nothing has loaded yet, so the home page is started instead.
		if (webView.getUrl() == null) {
			loadHomePage("");
			return;
		}
		if (DeviceTypeChecker.isMainApp) {
			webView.loadUrl(webView.getUrl());
		}
		else {
			webView.loadUrl(webView.getUrl());
		}
	}

	@Override
	public void onDestroy() {
		
		((ViewGroup)rootView).removeAllViews();
		// Child views are removed before destroy so the WebView is not used after it is freed.
		webView.removeAllViews();
		webView.destroy();
		// Uses the id from onCreateContentView so FunSDK stops delivering results to this
		// fragment.
		FunSDK.UnRegUser(userId);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		
		// Pausing the WebView with the fragment halts page timers and media while it is hidden.
		webView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		
		webView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}
	
	@JavascriptInterface
	public void showPlayer() {
		
		// JavaScript interface methods run on a WebView background thread, so the fragment changes
		// are posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (liveFragment != null) {
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.content, liveFragment);
					fragmentTransaction.commit();
					
					if (listener != null) {
						// The host view is hidden while the player fragment is showing.
						listener.setVisibility2(View.GONE);
					}

				}
			}
		});
	}
	
	@JavascriptInterface
	public void hidePlayer() {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (liveFragment != null) {
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.remove(liveFragment);
					fragmentTransaction.commit();
					
					if (listener != null) {
						// The host view is shown again once the player fragment is removed.
						listener.setVisibility2(View.VISIBLE);
					}

				}
			}
		});
	}

	@JavascriptInterface
	public void live(String url, int canPlayback, int roomNo, String serialName) {

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				listener.setVisibility2(View.GONE);
				
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// An existing player is removed in the same transaction, so at most one
				// SquareLiveFragment sits in R.id.content.
				if (liveFragment != null) {
					fragmentTransaction.remove(liveFragment);
				}
				// The new player gets the page WebView along with the URL.
				liveFragment = new SquareLiveFragment(activity, url, webView);
				fragmentTransaction.add(R.id.content, liveFragment);
				fragmentTransaction.commit();
			}
		});
	}

	@JavascriptInterface
	public void shortVideo(String url, int canPlayback, int roomNo, String serialName) {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				listener.setVisibility2(View.GONE);
				
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// Same replacement as in live: the old player is removed and a fresh
				// SquareLiveFragment is added for the given URL.
				if (liveFragment != null) {
					fragmentTransaction.remove(liveFragment);
				}
				liveFragment = new SquareLiveFragment(activity, url, webView);
				fragmentTransaction.add(R.id.content, liveFragment);
				fragmentTransaction.commit();
			}
		});
	}

	public void setListener(PlayerVisibilityListener listener) {
		this.listener = listener;
	}
}
