/*
 * Keeps one shared MQTT session for push delivery, built on the Paho async client. withInfo stores
 * the user id, server URL and application key in static fields, then creates, reconnects or
 * replaces the shared ConnectInfo child depending on whether those settings changed, and picks a
 * new id for delayed closes. ConnectInfo builds its connect options from those static fields, so
 * withInfo must run before start. Once connected it subscribes to the application-key topic and
 * broadcasts each arriving payload to PushReceiver. It closes on a delayed main-thread message or
 * after a failed connect, and reports through IMQTTServiceCallback.
 */
package com.tms.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tms.sdk.common.security.SelfSignedSocketFactory;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.logging.MLog;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTBinder
{
    /**
     * Created once by newInstance and kept for the process; later calls keep the first Context.
     */
    private static MQTTBinder instance;
    /**
     * The one live connection, shared by every caller through getChild; only withInfo sets,
     * replaces or clears it.
     */
    private static ConnectInfo child;

    /**
     * Preference key that carries the last close-message id across process restarts.
     */
    private static String KEY_HANDLER_CLOSE_ID = "KEY_HANDLER_CLOSE_ID";
    /**
     * The what value for close messages. It is static, so renewing it in withInfo also changes
     * which messages an existing child's handler will match and cancel.
     */
    private static int HANDLER_CLOSE_ID;

    /**
     * Set to the application key and used both as the subscribed topic and as the connect
     * password.
     */
    private static String topic;
    /**
     * The app user id, also used as the MQTT username and as the client id given to the client.
     */
    private static String clientId;

    private static final String MQTT_PROTOCOL_SSL = "ssl";
    private static final String DB_SSL_SIGN_KEY = "ssl_sign_key";
    private static final String DB_SSL_SIGN_PASS = "ssl_sign_pass";

    /**
     * Connect failures counted before currentCnt resets; see actionCallback.onFailure.
     */
    private static final int MQTT_RETRY_CNT = 1;
    public static final String ACTION_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";

    private String url;
    private Prefs pref;

    public Context ctx;
    private MQTTBinder(Context ctx)
    {
        this.ctx = ctx;
    }

    public static MQTTBinder newInstance(Context ctx)
    {
        if (null == instance)
            instance = new MQTTBinder(ctx);

        return instance;
    }

    /**
     * Throws a bare RuntimeException until newInstance has run once, so callers must create the
     * instance first.
     */
    public static MQTTBinder getInstance()
    {
        if (null == instance)
        {
            CLog.e("MQTTBinder is null");
            throw new RuntimeException();
        }

        return instance;
    }

    public ConnectInfo getChild()
    {
        return child;
    }

    public void withInfo(String userId, String protocol, String host, int port, int keepAlive)
    {
        clientId = userId;
        url = protocol + "://" + host + ":" + port;
        topic = TMSUtil.getApplicationKey(ctx);
        pref = new Prefs(ctx);
        if (null == child)
        {
            // 연결 정보를 생성한다.
            child = new ConnectInfo(ctx, protocol, url, keepAlive);
            child.addOption();
            child.prepareClient(url);
        }
        else
        {
            // A child with no protocol is closed and dropped; the early return also skips renewing
            // the handler id.
            if (null == child.protocol)
            {
                CLog.w("The protocol already created is empty.");
                child.close();
                child = null;
                return;
            }

            // 동일한 프로토콜일때 기존 연결을 종료하고 다시 연결한다.
            // A changed host, port, keep-alive or user id takes a new child, as a new protocol does.
            if (child.protocol.equals(protocol) && child.url.equals(url) && child.keepAlive == keepAlive
                    && (null == child.client || clientId.equals(child.client.getClientId())))
            {
                // With the same settings, the existing client is disconnected and connected again,
                // or connected at once if it was already down.
                child.beforeStopAfterRun();
            }
            else
            {
                // 이전 프로토콜을 종료하고
                child.forceClose();
                // 이후 프로토콜을 이용하기 위해 재 설정한다.
                child = new ConnectInfo(ctx, protocol, url, keepAlive);
                child.addOption();
                child.prepareClient(url);
            }

        }

        // Stored id plus one, starting from 1001 when nothing is stored; past 1000000 it wraps to
        // 1000, so ids stay in 1000..1000000.
        HANDLER_CLOSE_ID = pref.getInt(KEY_HANDLER_CLOSE_ID, 1000) + 1;
        if (HANDLER_CLOSE_ID > 1000000)
        {
            HANDLER_CLOSE_ID = 1000;
        }

        // Saved so that the next withInfo, even in a new process, picks a different id.
        pref.putInt(KEY_HANDLER_CLOSE_ID, HANDLER_CLOSE_ID);
    }

    /**
     * onConnect follows a successful connect and subscribe; onFinish follows the end of a session
     * through close.
     */
    public interface IMQTTServiceCallback
    {
        public void onConnect(ConnectInfo info);
        public void onFinish();
    }

    /**
     * Holds one Paho client with its options and failure count; every disconnect passes a quiesce
     * time of 0.
     */
    public static class ConnectInfo
    {
        /**
         * Rebuilt by addOption; start reuses it on every connect while the client exists.
         */
        private MqttConnectOptions option;
        public String protocol;
        private String url;
        private Context context;
        private int keepAlive;

        /**
         * Null until prepareClient succeeds and again after any close; start rebuilds the options
         * and the client when it is null.
         */
        private MqttAsyncClient client;

        // callback
        private IMQTTServiceCallback callback;
        /**
         * Failed connects since the last success or reset; actionCallback moves it between 0 and
         * 1.
         */
        public int currentCnt;

        private ConnectInfo(Context ctx, String protocol, String url, int keepAlive)
        {
            this.context = ctx;
            this.protocol = protocol;
            this.url = url;
            this.keepAlive = keepAlive;
        }

        private void addOption()
        {
            option = new MqttConnectOptions();

            // For ssl, the key store text and its password come from DataKeyUtil and feed a socket
            // factory from SelfSignedSocketFactory.
            if (MQTT_PROTOCOL_SSL.equals(protocol))
            {
                try
                {
                    String sign_KeyStore = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_KEY);
                    String sign_KeyStore_password = DataKeyUtil.getDBKey(context, DB_SSL_SIGN_PASS);

                    option.setSocketFactory(SelfSignedSocketFactory.getSSLSocketFactory(
                            new ByteArrayInputStream(sign_KeyStore.getBytes()), sign_KeyStore_password));
                } catch (Exception e)
                {
                    CLog.e("[[ ConnectInfo ]] " + e.getMessage());
                    // On failure the method returns before clean session, keep-alive, username,
                    // password and version are set, leaving the bare options.
                    return;
                }
            }

            option.setCleanSession(true);					// Whether you need to create durable subscription
            option.setKeepAliveInterval(keepAlive);						// The interval between communications with the server
            // Username is the user id and password is the application key, both read from the
            // static fields that withInfo set.
            option.setUserName(clientId);
            option.setPassword(topic.toCharArray());

            option.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
        }

        /**
         * Reconnects the current client. start runs only once the disconnect succeeds, so a failed
         * disconnect leaves the client down.
         */
        private void beforeStopAfterRun()
        {
            if (null == client)
            {
                CLog.w("[[ forceClose ]] client is null");
                return;
            }

            boolean isConnect = client.isConnected();
            CLog.i("[[ beforeStopAfterRun ]] isConnect: " + isConnect);

            if (isConnect)
            {
                try
                {
                    client.disconnect(0, clientId, new IMqttActionListener()
                    {
                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception)
                        {
                            CLog.d("[[ beforeStopAfterRun, onFailure ]] " + exception);
                        }

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken)
                        {
                            CLog.d("[[ beforeStopAfterRun, onSuccess ]] ");
                            start();
                        }
                    });
                } catch (MqttException e)
                {
                    CLog.w("[[ beforeStopAfterRun ]] " + MLog.getMessageByResponseCode(e.toString()));
                } catch (Exception e)
                {
                }
            }
            else
            {
                // 연결되어 있지 않다면 바로 connect
                start();
            }
        }

        // 종료가 꼭 필요할때 사용.
        private void close()
        {
            // Ends the session. A connected client is disconnected, closed and dropped, and
            // onFinish is called only after the disconnect succeeds; a client that is not
            // connected is closed at once through forceClose and onFinish follows right away.
            if (null == client)
            {
                CLog.w("[[ disconnect ]] client is null");
                return;
            }

            boolean isConnect = client.isConnected();
            CLog.i("[[ close ]] isConnect: " + isConnect);

            if (isConnect)
            {
                try
                {
                    client.disconnect(0, clientId, new IMqttActionListener()
                    {
                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception)
                        {
                            CLog.d("[[ close, onFailure ]] ");
                        }

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken)
                        {
                            CLog.d("[[ close, onSuccess ]] ");
                            try
                            {
                                // Closing frees the client's resources; the finally clears the
                                // field so the next start builds a new client even if close
                                // throws.
                                client.close();
                                CLog.i("[[ close, isConnect ]] " + client.isConnected());
                            } catch (MqttException e)
                            {
                                CLog.w("Client is not close: " + e.getMessage());
                            } finally
                            {
                                client = null;
                                // callback
                                if (null != callback)
                                {
                                    callback.onFinish();
                                }
                            }
                        }
                    });
                } catch (MqttException e)
                {
                    CLog.w("[[ close ]] " + MLog.getMessageByResponseCode(e.toString()));
                } catch (Exception e)
                {
                }
            }
            else
            {
                // a client that failed to connect is closed too, and the session ends
                forceClose();
                if (null != callback)
                {
                    callback.onFinish();
                }
            }
        }

        private void forceClose()
        {
            // Drops the client without calling onFinish. withInfo uses it before replacing a
            // child, and close uses it for a client that is not connected.
            if (null == client)
            {
                CLog.w("[[ forceClose ]] client is null");
                return;
            }

            boolean isConnect = client.isConnected();
            CLog.i("[[ close ]] isConnect: " + isConnect);

            if (isConnect)
            {
                try
                {
                    client.disconnect(0, clientId, new IMqttActionListener()
                    {
                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception)
                        {
                            CLog.d("[[ close, onFailure ]] ");
                        }

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken)
                        {
                            CLog.d("[[ close, onSuccess ]] ");
                            try
                            {
                                client.close();
                                client = null;
                            } catch (MqttException e)
                            {

                            } finally
                            {
                                client = null;
                            }
                        }
                    });
                } catch (MqttException e)
                {
                    CLog.w("[[ forceClose ]] " + MLog.getMessageByResponseCode(e.toString()));
                } catch (Exception e)
                {

                }
            }
            else
            {
                try
                {
                    // close(true) forces the close without a disconnect, since the client is not
                    // connected.
                    client.close(true);
                } catch (MqttException e)
                {
                    CLog.w("[[ forceClose ]] " + MLog.getMessageByResponseCode(e.toString()));
                } finally
                {
                    client = null;
                }
            }
        }

        private void prepareClient(String url)
        {
            try
            {
                // MemoryPersistence keeps in-flight state in memory only; on failure the field
                // keeps its previous value.
                client = new MqttAsyncClient(url, clientId, new MemoryPersistence());
            } catch (MqttException e)
            {
                CLog.e(MLog.getMessageByResponseCode(e.toString()));
            }
        }

        // 연결 시도.
        public final synchronized void start(IMQTTServiceCallback callback)
        {
            // A null callback keeps the one set earlier, so later starts still report to it.
            if (null != callback) this.callback = callback;
            start();
        }

        private final synchronized void start()
        {
            try
            {
                // After any close the client is null, so the options and the client are rebuilt
                // from the current static fields.
                if (null == client)
                {
                    addOption();
                    prepareClient(url);
                }
                // The message callback is attached on each start because a newly built client has
                // none.
                client.setCallback(mqttCallback);
                client.connect(option, clientId, actionCallback);
            } catch (MqttSecurityException e)
            {
                CLog.e("[[ start ]] " + e.getMessage());
            } catch (MqttException e)
            {
                CLog.e("[[ start ]] " + MLog.getMessageByResponseCode(e.toString()));
            }
        }

        private IMqttActionListener actionCallback = new IMqttActionListener()
        {
            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception)
            {
                if (null != exception)
                {
                    CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI() + " " + MLog.getMessageByResponseCode(exception.toString()));
                }
                else
                {
                    CLog.w("[[ onFailure ]] currentUri:" + client.getCurrentServerURI());
                }

                try
                {
                    // The 2000 ms pause blocks the thread that delivered this callback before the
                    // session is closed.
                    Thread.sleep(2000);
                } catch (Exception e)
                {
                }

                CLog.d("[[ onFailure ]] currentCnt(" + currentCnt + ")");
                // With MQTT_RETRY_CNT at 1, a first failure moves currentCnt from 0 to 1 and a
                // second sets it back to 0. Either way close runs and hands the next attempt to
                // the callback's onFinish.
                if (MQTT_RETRY_CNT > currentCnt)
                {
                    currentCnt++;
                    try
                    {
                        close();
                    } catch (Exception e)
                    {
                        CLog.w("[[ onFailure ]] retryConnect: " + e.getMessage());
                    }
                }
                else
                {
                    try
                    {
                        currentCnt = 0;
                        close();
                    } catch (Exception e)
                    {
                        CLog.w(e.getMessage());
                    }
                }
            }

            @Override
            public void onSuccess(IMqttToken asyncActionToken)
            {
                // Success clears the failure count and subscribes to the application-key topic at
                // QoS 1. It then passes the shared static child, not this object, to onConnect.
                try
                {
                    // 현재 카운트 초기화.
                    currentCnt = 0;

                    // MQTT Subscription
                    client.subscribe(topic, 1);

                    // callback
                    if (null != callback) callback.onConnect(child);
                } catch (MqttException e)
                {
                    CLog.e("[[ onSuccess ]] " + MLog.getMessageByResponseCode(e.toString()));
                }
            }
        };

        private MqttCallback mqttCallback = new MqttCallback()
        {
            @Override
            public void connectionLost(Throwable cause)
            {
                // Lost connections are only logged; this callback starts no reconnect.
                if (null == cause)
                {
                    CLog.w("[[ connectionLost ]]");
                }
                else
                {
                    CLog.w("[[ connectionLost ]]" + MLog.getMessageByResponseCode(cause.toString()));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token)
            {

            }

            @Override
            public void messageArrived(String topicName, MqttMessage msg)
            {
                if (null == msg)
                {
                    CLog.w("[[ messageArrived ]] message is empty");
                    return;
                }

                if (null == msg.getPayload())
                {
                    CLog.w("[[ messageArrived ]] message payload is empty");
                    return;
                }

                // Payload bytes are decoded with the platform default charset and sent as an
                // explicit broadcast to PushReceiver under ACTION_RECEIVED_MSG.
                String msgBody = new String(msg.getPayload());
                Intent intentMsg = new Intent(context, PushReceiver.class);
                intentMsg.setAction(ACTION_RECEIVED_MSG);
                intentMsg.putExtra("org.mosquitto.android.mqtt.MSG", msgBody);
                context.sendBroadcast(intentMsg);
            }
        };

        public void cancelListener()
        {
            // Removes only pending closes that match the current HANDLER_CLOSE_ID.
            closeMQTTHandler.removeMessages(HANDLER_CLOSE_ID);
        }

        public void closeToAfterMillisecond(long afterMillisecond)
        {
            // Adds 5000 ms to the request, e.g. 60000 becomes a close 65000 ms later.
            closeMQTTHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_ID, afterMillisecond + 5000);
        }

        // MQTT Disconnect.
        private Handler closeMQTTHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The what value is compared with the id current at delivery, so a message queued
                // before withInfo renewed the id is ignored. Removing the remaining messages
                // prevents a second close.
                if (msg.what == HANDLER_CLOSE_ID)
                {
                    removeMessages(HANDLER_CLOSE_ID);
                    close();
                }
            }
        };

    }
}
