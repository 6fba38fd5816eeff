/*
 * Hosts an in-app message in a layout whose inflated children include an InAppMessageWebView and a
 * close-button ImageView, found by fixed resource ids and cached in weak references. After
 * inflation the web view is reset and configured, and a TMSWebViewBridge is exposed to its
 * JavaScript as "TMSWebViewBridge". The close button gets this view as its click handler. A
 * listener set through setInAppMessageViewListener is forwarded to the web view and receives
 * "action:" strings for close clicks and back presses. Until a listener is set, clicks are ignored
 * and keys get default handling.
 */
package com.tms.inappmsg.ui.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tms.sdk.R;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.push.TMSWebViewBridge;

import java.lang.ref.WeakReference;

import listener.InAppMessageViewListener;
import checks.ObjectChecks;

public class InAppMessageView extends RelativeLayout implements View.OnClickListener {
    private InAppMessageViewListener inAppMessageViewListener;
    /**
     * Assigned only by getInAppMessageWebView, which onFinishInflate and
     * setInAppMessageViewListener call before using this field directly.
     */
    private InAppMessageWebView webView;
    
    /**
     * Lookup caches: each getter redoes its findViewById and rebuilds the reference when it is
     * empty or cleared.
     */
    private WeakReference<InAppMessageWebView> webViewRef;
    private WeakReference<ImageView> closeButtonRef;
    /**
     * Read by every handler, which returns early when it is null or cleared; the strong field
     * above keeps the listener reachable for as long as this view is.
     */
    private WeakReference<InAppMessageViewListener> listenerRef;

    public InAppMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    // The inflated page gets its settings and the message bridge, and the close button its click.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (ObjectChecks.isNotNull(getInAppMessageWebView())) {
            setWebViewSetting(webView);
            webView.addJavascriptInterface(new TMSWebViewBridge(getContext()), "TMSWebViewBridge");
        }
        if (ObjectChecks.isNotNull(getCloseButtonImageView())) {
            getCloseButtonImageView().setOnClickListener(this);
        }
    }

    /**
     * Reads the integer meta-data "tms_inappmessage_close_button" from the app's manifest entry.
     * Any failure falls back to 0, which callers treat as keeping the layout's own image. This
     * includes a missing meta-data bundle, a missing key that fails to unbox, or a value that is
     * not an Integer.
     */
    private int readCloseButtonMetaValue(Context context) {
        int closeButtonResourceId = 0;
        
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            closeButtonResourceId = (Integer) ai.metaData.get("tms_inappmessage_close_button");

        } catch (Exception e) {
            CLog.d("cannot found tms_inappmessage_close_button in AndroidManifest.xml");
            closeButtonResourceId = 0;
        }
    
        return closeButtonResourceId;
    }


    /**
     * Clears earlier page state first, then applies display settings, a chrome client and
     * WebSettings, all before any content is loaded.
     */
    private void setWebViewSetting(WebView webView) {
        // initialize html data
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // API 19 (KITKAT) and above render through a hardware layer, and older versions through a
        // software layer.
        boolean hasHardwareAcceleration = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        if(hasHardwareAcceleration) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 ARGB bitmap replaces the default poster shown for videos before playback.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                CLog.d("webView#onConsoleMessage Line:" + consoleMessage.lineNumber() + ". SourceId:" + consoleMessage.sourceId() + ". Log Level:" + consoleMessage.messageLevel() + ". Message:" + consoleMessage.message());
                // Returning true marks the message as handled once it has been written to CLog.
                return true;
            }
        });

        if ( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O ) {
            // On API 26 and above the renderer keeps bound priority, and the true flag lets that
            // priority drop while the view is not visible.
            webView.setRendererPriorityPolicy( WebView.RENDERER_PRIORITY_BOUND, true );
        }

        WebSettings settings = webView.getSettings();
        
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // cache off.
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, pages loaded over https may still load http resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

    }

    // control only close button on click event
    @Override
    public void onClick(View v) {
        if(ObjectChecks.isNull(v)) {
            CLog.d("view is null");
            return;
        }

        // The listener is held weakly, so it can be missing even after it was set.
        if(listenerRef == null || ObjectChecks.isNull(listenerRef.get())) {
            CLog.d("inAppMessageViewListener is null");
            return;
        }

        int id = v.getId();
        // Only the close button's id produces an action; clicks from any other view are dropped.
        if (id == R.id.inAppMsg_imageView_closeButton) {
            listenerRef.get().onAction("action: onClickCloseButton");
        }
    }

    /**
     * Checks run in a fixed order: no listener means default dispatch, and touch mode also means
     * default dispatch, leaving onKeyDown to see the back key. Otherwise every back KeyEvent is
     * reported and consumed, whatever its action.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(listenerRef == null || ObjectChecks.isNull(listenerRef.get())) {
            CLog.d("inAppMessageViewListener is null");
            return super.dispatchKeyEvent(event);
        }

        if( isInTouchMode() ) {
            return super.dispatchKeyEvent(event);
        }

        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            listenerRef.get().onAction("action: onBackPressed");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Catches the back key on the path dispatchKeyEvent leaves to default handling, reporting it
     * and consuming it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(listenerRef == null || ObjectChecks.isNull(listenerRef.get())) {
            CLog.d("inAppMessageViewListener is null");
            return super.onKeyDown(keyCode, event);
        }

        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            listenerRef.get().onAction("action: onBackPressed");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwarding to the web view lets the back key be reported while the web view holds focus,
     * since its own key handlers consume the event first.
     */
    public void setInAppMessageViewListener(InAppMessageViewListener listener) {
        this.inAppMessageViewListener = listener;
        listenerRef = new WeakReference<InAppMessageViewListener>(listener);
        if (ObjectChecks.isNotNull(getInAppMessageWebView())) {
            webView.setInAppMessageViewListener(listener);
        }
    } 

    /**
     * Returns the cached button if it is still alive. Otherwise it looks the button up by id,
     * applies a manifest image if one is configured, and caches it, so the meta-data is read again
     * after each clearing.
     */
    public ImageView getCloseButtonImageView() {
        if(ObjectChecks.isNotNull(closeButtonRef) && ObjectChecks.isNotNull(closeButtonRef.get())) {
            CLog.d("getCloseButtonImageView() imageView is exist");
            return closeButtonRef.get();
        }

        int imageViewId = getCloseButtonImageViewId();
        // Reached only if getCloseButtonImageViewId is overridden to return 0, which makes this
        // getter return null.
        if(imageViewId == 0) {
            CLog.d("cannot find closeButtonImageView. imageView id is 0");
            return null;
        }
        
        ImageView imageView = (ImageView) findViewById(imageViewId);

        // read metadata inAppMessage default close button image resource id
        int closeButtonResourceId = readCloseButtonMetaValue(getContext());
        // A result of 0 means no override; for example, with no meta-data the layout's image stays
        // as it is.
        if(ObjectChecks.isFalse(closeButtonResourceId == 0)) {
            imageView.setImageResource(closeButtonResourceId);
        }

        // imageView weak reference에 설정
        closeButtonRef = new WeakReference<ImageView>(imageView);
        return closeButtonRef.get();
    }

    /**
     * Public and overridable, so a subclass can point to a different id.
     */
    public int getCloseButtonImageViewId() {
        return R.id.inAppMsg_imageView_closeButton;
    }

    /**
     * Besides returning the view, a fresh lookup stores it in the webView field that other methods
     * read directly.
     */
    public InAppMessageWebView getInAppMessageWebView() {
        if(ObjectChecks.isNotNull(webViewRef) && ObjectChecks.isNotNull(webViewRef.get())) {
            CLog.d("getInAppMessageWebView() webView is exist");
            return webViewRef.get();
        }

        int webViewId = getWebViewViewId();
        if(webViewId == 0) {
            CLog.d("cannot find WebView. webview id is 0");
            return null;
        }

        webView = (InAppMessageWebView) findViewById(webViewId);

        // webView weak reference에 설정
        webViewRef = new WeakReference<InAppMessageWebView>(webView);
        return webViewRef.get();
    }

    public int getWebViewViewId() {
        return R.id.inAppMsg_InAppMsgWebView_webView;
    }

}
