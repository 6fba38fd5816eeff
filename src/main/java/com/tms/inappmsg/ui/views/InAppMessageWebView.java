/*
 * Extends WebView so the back key is reported to a listener that InAppMessageView supplies, using
 * the same checks as that view, so a back press reaches the listener whichever of the two has
 * focus. Without a listener, or once it is cleared, keys go to WebView's default handling.
 */
package com.tms.inappmsg.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.tms.sdk.common.util.CLog;

import java.lang.ref.WeakReference;

import listener.InAppMessageViewListener;
import checks.ObjectChecks;

public class InAppMessageWebView extends WebView {
    /**
     * Held weakly; InAppMessageView's strong field keeps the listener reachable while that view
     * lives.
     */
    private WeakReference<InAppMessageViewListener> listenerRef;

    public InAppMessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInAppMessageViewListener(InAppMessageViewListener listener) {
        listenerRef = new WeakReference<InAppMessageViewListener>(listener);
    }

    // control back-button
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(listenerRef == null || ObjectChecks.isNull(listenerRef.get())) {
            CLog.d("inAppMessageViewListener is null");
            return super.dispatchKeyEvent(event);
        }

        // In touch mode the event passes on, so onKeyDown is the one that catches the back key.
        if( isInTouchMode() )
        {
            return super.dispatchKeyEvent(event);
        }

        // Outside touch mode, each back KeyEvent is reported and consumed, so the page never sees
        // it.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
        {
            listenerRef.get().onAction("action: onBackPressed");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    // control back-button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(listenerRef == null || ObjectChecks.isNull(listenerRef.get())) {
            CLog.d("inAppMessageViewListener is null");
            return super.onKeyDown(keyCode, event);
        }

        // Consuming the back key down here also keeps WebView's own back handling from running.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            listenerRef.get().onAction("action: onBackPressed");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
