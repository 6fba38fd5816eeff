/*
 * A foreground service that shows a push notification which plays a list of images as a frame
 * animation, with play and close buttons. onStartCommand parses the image URLs from the payload's
 * contents JSON. On ACTION_START it loads the first image with Volley, posts the notification, and
 * prefetches the other frames into a URL-to-bitmap cache. On ACTION_PAUSE_OR_START it starts or
 * stops a worker thread. Each tick, that thread advances the shared position and posts a message
 * to a Handler, which rebuilds the notification under one id. The position, play flag, list and
 * cache are shared between the main thread and the worker, and onDestroy joins the worker before
 * clearing them.
 */
package com.tms.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;
import com.tms.sdk.R;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.QueueManager;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.MediaNotificationUtil;
import com.tms.sdk.common.util.NotificationUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.view.BitmapLruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAnimatedService extends BaseNotificationService {
    /**
     * Frame interval in milliseconds, used when the payload gives no delay or one that does not
     * parse.
     */
    private final long DEFAULT_FRAME_DELAY_TIME = 1000;

    /**
     * Distinct request codes keep the stop and play PendingIntents separate, so
     * FLAG_UPDATE_CURRENT on one never replaces the extras of the other.
     */
    public static final int REQUEST_CODE_STOP = 2;
    public static final int REQUEST_CODE_PAUSE = 3;

    /**
     * One id serves the foreground notification and every later frame update, so each notify
     * replaces the previous frame in place.
     */
    public static final int NOTIFICATION_ID = 236;
    /**
     * Message code that onDestroy sends to the handler; handleMessage also matches it in its
     * switch.
     */
    public static final int HANDLER_ID = 237;

    public static final String ACTION_START = "NotificationAnimatedService.ACTION_START";
    public static final String ACTION_STOP = "NotificationAnimatedService.ACTION_STOP";
    public static final String ACTION_PAUSE_OR_START = "NotificationAnimatedService.ACTION_PAUSE_OR_START";

    public static final String EXTRA_KEY_HAS_THUMBNAIL = "EXTRA_KEY_HAS_THUMBNAIL";

    /**
     * Recreated in every onCreate and set to null in onDestroy; worker threads keep their own
     * reference, passed in at construction.
     */
    private static UpdateNotificationHandler updateNotificationHandler;
    private AnimatedThread animateThread;

    /**
     * Written by Volley callbacks and read by the worker thread and the handler, hence a
     * ConcurrentHashMap; it is null after onDestroy, which the callbacks check.
     */
    private Map<String, Bitmap> cashedResource;
    private List<String> imageUrlList;
    private boolean isPlaying;
    private boolean isShowPlayButton;
    private long frameDelayTime;
    /**
     * Index into imageUrlList of the frame currently shown; the worker advances it, while the
     * handler and the configuration callback read it.
     */
    private int position;

    private RequestQueue requestQueue;
    /**
     * Last payload shown; it is reused for every redraw and is passed to the badge-decrease
     * broadcast.
     */
    private Bundle payloadBundle;
    private boolean hasThumbnail = false;
    /**
     * Set after the first ACTION_START, so that a second start while the service is still alive
     * takes the restart path instead.
     */
    private boolean isRunning = false;

    // Registered instance, kept so the same object can be unregistered later
    private ComponentCallbacks componentCallbacks;

    /**
     * Plays a single pass through the frames, from the one after the current position until the
     * index wraps back to 0.
     */
    class AnimatedThread extends Thread {
        private UpdateNotificationHandler handler;

        public AnimatedThread(UpdateNotificationHandler updateNotificationHandler) {
            handler = updateNotificationHandler;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The loop checks the outer field, so stopAnimatedThread setting it to null also
                // ends the loop at the next check.
                while (animateThread != null && !animateThread.isInterrupted()) {
                    position = getNextPosition();
                    String url = imageUrlList.get(position);
                    Bitmap bitmap = getImageInCashedResource(url);

                    // Skips frames whose download has not finished. Index 0's URL is cached before
                    // any notification with a play button is posted, so the skip ends at the
                    // latest when the index wraps.
                    if (bitmap == null) {
                        do {
                            position = getNextPosition();
                            url = imageUrlList.get(position);
                            bitmap = getImageInCashedResource(url);
                        } while (bitmap == null);
                    }

                    // Wrapping to 0 ends the pass: isPlaying is cleared first, so the SWAP redraw
                    // shows the thumbnail with the play button visible again. The thread exits
                    // through break, not through the catch.
                    if (position == 0) {
                        isPlaying = false;
                        sendMessageToHandler(handler, UpdateNotificationHandler.HANDLER_CODE_SWAP);
                        this.interrupt();
                        break;
                    }

                    // Only the command is sent; the handler reads the position itself when it
                    // runs.
                    sendMessageToHandler(handler, UpdateNotificationHandler.HANDLER_CODE_NEXT);

                    // Pause and destroy interrupt the thread, usually while it sleeps here, which
                    // leads into the catch below.
                    Thread.sleep(frameDelayTime);
                }
            } catch (InterruptedException e) {
                // The INTERRUPT message lets the main thread reset the play state and retry any
                // downloads that failed.
                CLog.i("animateThread is stopped");
                sendMessageToHandler(handler, UpdateNotificationHandler.HANDLER_CODE_INTERRUPT);
            }
        }
    }

    /**
     * Runs on the thread that created it in onCreate and turns the worker's commands into
     * notification updates.
     */
    class UpdateNotificationHandler extends Handler {
        public static final int HANDLER_CODE_NEXT = 1;
        public static final int HANDLER_CODE_CLICK = 2;
        public static final int HANDLER_CODE_SWAP = 3;
        public static final int HANDLER_CODE_INTERRUPT = 4;

        private final WeakReference<NotificationAnimatedService> weakReference;

        public UpdateNotificationHandler(NotificationAnimatedService animatedService) {
            this.weakReference = new WeakReference<>(animatedService);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationAnimatedService NotificationAnimatedService = weakReference.get();
            // Returns once onDestroy has cleared the list and cache, so the INTERRUPT message a
            // stopped worker posts during teardown is ignored.
            if (NotificationAnimatedService == null) {
                return;
            }

            if (imageUrlList == null) {
                return;
            }

            if (cashedResource == null) {
                return;
            }

            // The frame is chosen by the position at handling time, not at send time; a late
            // message may therefore show a later frame.
            String url = imageUrlList.get(position);
            int command = msg.what;

            CLog.d("UpdateNotificationHandler " + position + " command : " + command + " url : " + url);

            switch (command) {
                case HANDLER_CODE_NEXT:
                case HANDLER_CODE_SWAP:
                    Bitmap bitmap = getImageInCashedResource(url);
                    notifyNotificationWithImage(bitmap, false, payloadBundle);
                    break;
                // Entered after a pause or an interruption; the play button comes back on the next
                // redraw because isPlaying is now false.
                case HANDLER_CODE_INTERRUPT:
                    isPlaying = false;
                    stopAnimatedThread();
                    // If the cache holds fewer entries than the list, some downloads failed or are
                    // pending, so the missing URLs are requested again. The first URL appears
                    // twice in the list but only once in the cache, so this check is true whenever
                    // the list has that duplicate.
                    if (!(imageUrlList.size() == cashedResource.size())) {
                        requestImageList(imageUrlList);
                    }
                    break;
                case HANDLER_ID:
                    removeMessages(HANDLER_ID);
                    break;
            }
        }
    }

    /**
     * Wraps to 0 at the end. For example, with 4 entries, position 3 becomes 0, which the worker
     * treats as the end of a pass.
     */
    private int getNextPosition() {
        position++;
        if (position >= imageUrlList.size()) {
            position = 0;
        }
        return position;
    }

    /**
     * Does not join; the old thread ends on its own once it sees the interrupt or the null field.
     */
    private void stopAnimatedThread() {
        if (animateThread == null) {
            return;
        }
        if (!animateThread.isInterrupted()) {
            animateThread.interrupt();
        }
        animateThread = null;
    }

    /**
     * Any earlier thread is interrupted first, so ticks from the previous pass stop once that
     * thread reaches its next loop check.
     */
    private void startAnimatedThread() {
        stopAnimatedThread();
        animateThread = new AnimatedThread(updateNotificationHandler);
        animateThread.start();
        CLog.i("animateThread is started");
    }

    /**
     * Clamps to a minimum of 250 ms. For example, "100" gives 250, "-5" gives 250, "500" gives
     * 500, and "abc" or an empty value gives 1000.
     */
    private long getFrameDelayTime(String delay) {
        if (TextUtils.isEmpty(delay)) {
            return DEFAULT_FRAME_DELAY_TIME;
        }

        try {
            long delayTime = Long.parseLong(delay);
            if (delayTime < 250) {
                delayTime = 250;
            }
            CLog.i("getFrameDelayTime : " + delayTime);
            return delayTime;
        } catch (Exception e) {
            return DEFAULT_FRAME_DELAY_TIME;
        }
    }

    /**
     * obtainMessage takes a Message from the shared pool instead of allocating a new one.
     */
    private void sendMessageToHandler(Handler handler, int type) {
        Message imageMessage = handler.obtainMessage();
        imageMessage.what = type;
        handler.sendMessage(imageMessage);
    }

    /**
     * Builds a new list, so a playing thread keeps indexing the complete one until the field is
     * replaced. Returns an empty list when contents, "img" or the array is empty, or when the JSON
     * is invalid.
     */
    private List<String> getImageUrlList(PushMsg msg) {
        List<String> imageUrlList = new ArrayList<>();

        String contents = msg.contents;
        if (TextUtils.isEmpty(contents)) {
            return imageUrlList;
        }

        try {
            JSONObject contentsJsonObject = new JSONObject(contents);
            // getString throws when "img" is missing; the catch below then returns an empty list.
            String imgListJsonObjectString = contentsJsonObject.getString("img");
            if (TextUtils.isEmpty(imgListJsonObjectString)) {
                return imageUrlList;
            }

            JSONArray imgListJsonArray = new JSONArray(imgListJsonObjectString);
            if (imgListJsonArray.length() == 0) {
                return imageUrlList;
            }

            // Index 0 holds the thumbnail shown at start and at the end of a pass, and indexes 1
            // onward hold every frame in order. For example, ["a","b","c"] becomes [a, a, b, c].
            imageUrlList.add(imgListJsonArray.getString(0));
            for (int i = 0; i < imgListJsonArray.length(); i++) {
                imageUrlList.add(imgListJsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return imageUrlList;
        }

        return imageUrlList;
    }

    /**
     * Fills the cache for every non-empty URL that is not yet cached. Failures are only logged and
     * are retried on the next INTERRUPT.
     */
    private void requestImageList(List<String> imageUrlList) {
        for (int i = 0; i < imageUrlList.size(); i++) {
            String url = imageUrlList.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (cashedResource.containsKey(url)) {
                continue;
            }

            int finalI = i;
            // Each request uses its own ImageLoader with a new memory cache, so loaded bitmaps are
            // kept only in cashedResource.
            new ImageLoader(requestQueue, new BitmapLruCache()).get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response == null || cashedResource == null) { // none after onDestroy
                        return;
                    }

                    // Volley's ImageLoader can call onResponse at once with a null bitmap when the
                    // image is not in its memory cache; only the later call with a bitmap is
                    // stored.
                    if (response.getBitmap() == null) {
                        return;
                    }

                    Bitmap bitmap = response.getBitmap();

                    CLog.d("requestImageList() image " + finalI + " loading is complete " + url);
                    cashedResource.put(url, bitmap);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
                }
            });
        }
    }

    /**
     * Puts the service in the foreground with a text-only notification while the first image is
     * still loading. The image notification later replaces it under the same id.
     */
    private void notifyNotificationForStartForegroundService(Bundle msg) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationUtil.getInstance().getNotificationForBigTextStyle(getApplicationContext(), msg, true, hasThumbnail);
        builder.setOnlyAlertOnce(true);
        this.startForeground(NOTIFICATION_ID, builder.build());
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private Bitmap getImageInCashedResource(String url) {
        if (cashedResource == null) {
            return null;
        }

        Bitmap bitmap = null;
        if (cashedResource.containsKey(url)) {
            bitmap = cashedResource.get(url);
        }

        return bitmap;
    }

    /**
     * The night variant is chosen only on API 28; the configuration callback, also registered only
     * on that version, redraws when the dark mode changes.
     */
    private RemoteViews getBigContentRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            boolean isNightMode = NotificationUtil.getInstance().isDarkMode(getApplicationContext());
            if (isNightMode) {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_animated_expanded_night);
            }
        }
        return remoteViews;
    }

    /**
     * Rebuilds the whole notification for one frame and also stores the current dark-mode flag in
     * msg, which then becomes the new payloadBundle.
     */
    private void notifyNotificationWithImage(Bitmap imageBitmap, boolean isPlayImmediate, Bundle msg) {
        Context context = this.getApplicationContext();
        PushMsg pushMsg = new PushMsg(msg);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // The style value selects the builder: empty gives the custom text style, "F" the full
        // image, "Y" the YouTube style, and any other value the image style.
        if (TextUtils.isEmpty(pushMsg.getStyle())) {
            builder = NotificationUtil.getInstance().getNotificationForCustomTextStyle(context, msg, imageBitmap, true, hasThumbnail);

        } else if ("F".equals(pushMsg.getStyle())) {
            builder = NotificationUtil.getInstance().getNotificationBuilderForFullImageStyle(context, msg, imageBitmap, true, hasThumbnail);

        } else if ("Y".equals(pushMsg.getStyle())) {
            builder = NotificationUtil.getInstance().getNotificationBuilderForYoutubeStyle(context, msg, imageBitmap, true, hasThumbnail);

        } else {

            builder = NotificationUtil.getInstance().getNotificationForImageStyle(context, msg, imageBitmap, hasThumbnail);
        }

        int smallIconResId = NotificationUtil.getInstance().getSmallIcon(context);
        Bitmap largeIcon = NotificationUtil.getInstance().getLargeIcon(context, imageBitmap, hasThumbnail);
        boolean hasColorize = NotificationUtil.getInstance().isColorize(pushMsg);

        int titleTextColor = 0;
        int contentTextColor = 0;
        int bgColor = 0;

        int primaryColor = 0;
        // When colorizing, text and background colors come from the frame's bitmap and the title
        // color doubles as the primary color; otherwise the three custom colors stay 0.
        if (hasColorize) {
            MediaNotificationUtil mediaNotificationUtil = new MediaNotificationUtil(context, imageBitmap);
            titleTextColor = mediaNotificationUtil.getPrimaryTextColor();
            contentTextColor = mediaNotificationUtil.getSecondaryTextColor();
            bgColor = mediaNotificationUtil.getBackgroundColor();

            primaryColor = titleTextColor;
        } else {
            primaryColor = NotificationUtil.getInstance().getColor(context, hasColorize);
        }

        RemoteViews remoteViews = getBigContentRemoteViews();

        // This keeps the default large icon unless the settings ask for one in the expanded view,
        // which is then either the image-based icon or the plain one.
        Bitmap bigContentLargeIcon = largeIcon;
        if (TMSUtil.isShowLargeIconWhenExpanded(context)) {
            if (TMSUtil.isShowThumbnailWhenExpanded(context)) {
                bigContentLargeIcon = NotificationUtil.getInstance().getLargeIcon(context, imageBitmap, hasThumbnail);

            } else {
                bigContentLargeIcon = NotificationUtil.getInstance().getLargeIcon(context);
            }
        }

        boolean isBigPictureStyle = true;
        NotificationUtil.getInstance().makeLayoutForCustomStyle(context, remoteViews, pushMsg, smallIconResId, bigContentLargeIcon, hasColorize, primaryColor, titleTextColor, contentTextColor, bgColor, isBigPictureStyle);
        NotificationUtil.getInstance().setPaddingForCustomExpandStyle(context, remoteViews);
        NotificationUtil.getInstance().setBigPictureForCustomExpandStyle(context, remoteViews, imageBitmap);

        // While playing, the button icon is hidden and no click intent is attached to its
        // container in this RemoteViews. When stopped, the icon is shown and a tap sends
        // ACTION_PAUSE_OR_START.
        if (isPlaying) {
            isShowPlayButton = false;

            remoteViews.setViewVisibility(R.id.notification_imageview_pause, View.GONE);

        } else {
            isShowPlayButton = true;
            remoteViews.setViewVisibility(R.id.notification_imageview_pause, View.VISIBLE);

            Intent startIntent = new Intent(context, NotificationAnimatedService.class);
            startIntent.putExtras(msg);

            startIntent.setAction(ACTION_PAUSE_OR_START);
            PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE_PAUSE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.notification_relativelayout_pause, pendingIntent);
        }

        Intent stopIntent = new Intent(context, NotificationAnimatedService.class);
        // The payload goes with the stop intent because onStartCommand stops early without extras
        // or image URLs, before it looks at the action.
        stopIntent.putExtras(msg);

        stopIntent.setAction(ACTION_STOP);
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE_STOP, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.notification_relativelayout_close, pendingIntent);

        builder.setCustomBigContentView(remoteViews);

        builder.setOnlyAlertOnce(true);

        // Only the first image display promotes the service to the foreground; frame updates just
        // re-notify, and setOnlyAlertOnce keeps them silent.
        if (isPlayImmediate) {
            this.startForeground(NOTIFICATION_ID, builder.build());
        }

        // The stored flag is what onConfigurationChanged compares against to decide whether a
        // redraw is needed.
        boolean isDarkMode = NotificationUtil.getInstance().isDarkMode(context);
        msg.putBoolean("darkModeOn", isDarkMode);
        payloadBundle = msg;
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Sent from onDestroy with badge type 1 and the last payload, as the counterpart of the
     * increase event sent in onCreate.
     */
    private void sendEventForDecreaseLauncherBadge() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 1);
        if (payloadBundle != null) intent.putExtras(payloadBundle);
        sendBroadcast(intent);
    }

    /**
     * Sent once per service instance from onCreate, with badge type 5 and no payload.
     */
    private void sendEventForIncreaseLauncherBadge() {
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(intent);
    }

    /**
     * Sets up an empty list and cache and a new handler bound to this thread, starts a dedicated
     * Volley queue, and registers the dark-mode callback.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        cashedResource = new ConcurrentHashMap<>();
        imageUrlList = new ArrayList<>();
        updateNotificationHandler = new UpdateNotificationHandler(this);

        isPlaying = false;
        isShowPlayButton = true;
        position = 0;

        requestQueue = QueueManager.getInstance().getNewRequestQueue(4);
        requestQueue.start();
        sendEventForIncreaseLauncherBadge();
        addComponentCallbacks();
    }

    /**
     * The order matters: the worker is interrupted and joined before the list and cache it reads
     * are cleared. The handler reference is set to null after the final message is queued, and
     * pending requests are cancelled before the queue stops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        CLog.d("NotificationAnimatedService onDestroy()");

        sendEventForDecreaseLauncherBadge();
        removeComponentCallbacks();

        if (animateThread != null) {
            if (!animateThread.isInterrupted()) {
                animateThread.interrupt();
            }
            // the thread reads the list and cache cleared below; it ends at its next check
            try {
                // join blocks the main thread until the worker leaves its loop.
                animateThread.join();
            } catch (InterruptedException e) {
                CLog.e(e.getMessage());
            }
            animateThread = null;
        }

        if (updateNotificationHandler != null) {
            updateNotificationHandler.sendEmptyMessage(HANDLER_ID);
            updateNotificationHandler = null;
        }

        if (imageUrlList != null) {
            imageUrlList.clear();
            imageUrlList = null;
        }

        if (cashedResource != null) {
            cashedResource.clear();
            cashedResource = null;
        }

        if (payloadBundle != null) {
            payloadBundle.clear();
            payloadBundle = null;
        }

        if (requestQueue != null) {
            // A filter that accepts every request cancels all outstanding image loads, so no
            // callback reaches a destroyed service.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();

            requestQueue = null;
        }

        isPlaying = false;
        isShowPlayButton = false;
        isRunning = false;
        // true removes the notification along with the foreground state.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before any validation, so it is updated on every start, including ones that then
        // stop the service.
        boolean hasThumbnail = intent.getBooleanExtra(EXTRA_KEY_HAS_THUMBNAIL, false);
        this.hasThumbnail = hasThumbnail;

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Every accepted intent replaces the payload and re-parses the list and delay, including
        // pause, play and stop.
        payloadBundle = intent.getExtras();

        PushMsg pushMsg = new PushMsg(payloadBundle);
        imageUrlList = getImageUrlList(pushMsg);
        if (imageUrlList.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The delay is read again here, so it takes effect the next time the worker sleeps.
        frameDelayTime = getFrameDelayTime(pushMsg.frameDelayTime);

        if (ACTION_START.equals(action)) {
            // A second ACTION_START while running stops this instance and hands the new payload to
            // the base-class restart event.
            if(isRunning){
                stopSelf();
                super.sendRestartServiceEventToPushReceiver(getApplicationContext(), payloadBundle);
                return START_NOT_STICKY;
            }

            new PushReceiver().doAfterNotificationNotified(getApplicationContext(), payloadBundle);
            isRunning = true;
            // The text-only foreground notification is posted only on API 26 and above; older
            // versions first show the notification once the thumbnail loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifyNotificationForStartForegroundService(payloadBundle);
            }

            // The thumbnail at index 0 is loaded before anything else; the rest of the frames are
            // requested only after it arrives.
            position = 0;
            String thumbUrl = imageUrlList.get(position);
            Bitmap thumbBitmap = getImageInCashedResource(thumbUrl);

            if (thumbBitmap == null) {
                new ImageLoader(requestQueue, new BitmapLruCache()).get(thumbUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response == null || cashedResource == null) { // none after onDestroy
                            return;
                        }

                        if (response.getBitmap() == null) {
                            return;
                        }

                        Bitmap bitmap = response.getBitmap();

                        CLog.d("action_start image 0 is cashed " + thumbUrl);
                        cashedResource.put(thumbUrl, bitmap);

                        // true promotes the service to the foreground with the image notification,
                        // and prefetching of the other frames starts after that.
                        notifyNotificationWithImage(bitmap, true, payloadBundle);
                        requestImageList(imageUrlList);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("onErrorResponse:" + APIManager.getInstance(getApplicationContext()).getVolleyErrorMessage(error));
                        // Without a thumbnail there is nothing to show, so the service ends and
                        // onDestroy cleans up.
                        stopSelf();
                    }
                });
            } else {
                notifyNotificationWithImage(thumbBitmap, true, payloadBundle);
            }
        }

        else if (ACTION_PAUSE_OR_START.equals(action)) {
            // Pausing stops the worker and redraws the current frame; because isPlaying is already
            // false, that redraw shows the play button.
            if (isPlaying) {
                isPlaying = false;
                stopAnimatedThread();
                sendMessageToHandler(updateNotificationHandler, UpdateNotificationHandler.HANDLER_CODE_SWAP);

            } else {
                // isPlaying is set before the thread starts, so the first NEXT redraw hides the
                // play button.
                isPlaying = true;
                startAnimatedThread();
            }
        }

        else if (ACTION_STOP.equals(action)){
            // Cleanup happens in onDestroy, which stopSelf leads to.
            stopSelf();
        }

        else {
            stopSelf();
        }

        return START_NOT_STICKY;
    }


    /**
     * Registered only on API 28, matching the night-layout choice in getBigContentRemoteViews.
     */
    private void addComponentCallbacks() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            componentCallbacks = getComponentCallbacks();
            registerComponentCallbacks(componentCallbacks);
        }
    }

    /**
     * Any failure to unregister is ignored so that onDestroy can finish.
     */
    private void removeComponentCallbacks() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                if (componentCallbacks != null) {
                    unregisterComponentCallbacks(componentCallbacks);
                    componentCallbacks = null;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Redraws the current frame only when the dark mode has changed since the last notify, and
     * only if that frame is cached and a payload still exists.
     */
    private ComponentCallbacks getComponentCallbacks() {
        return new ComponentCallbacks() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (imageUrlList == null) {
                    return;
                }

                String url = imageUrlList.get(position);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                Bitmap bitmap = getImageInCashedResource(url);
                if (bitmap == null) {
                    return;
                }

                if (payloadBundle == null) {
                    return;
                }

                // A payload that has never been drawn has no flag, so this reads false.
                boolean preDarkMode = payloadBundle.getBoolean("darkModeOn");
                if (NotificationUtil.getInstance().isDarkMode(getApplicationContext()) == preDarkMode) {
                    return;
                }

                CLog.d("refresh notification for darkMode");
                notifyNotificationWithImage(bitmap, false, payloadBundle);
            }

            // ComponentCallbacks requires this method; no action is taken on low memory.
            @Override
            public void onLowMemory() {
            }
        };
    }

}
