/*
 * Bound Android service that owns one WebSocket connection and routes each incoming text message
 * to a callback chosen by the message's JSON "action" field. onCreate opens the connection on a
 * background thread. getWsClient reopens the connection when it was never made or the server
 * closed it, so callers should go through that getter rather than keep an old client. Components
 * bind, take the service from MyBinder, then call registerAction to receive replies. The raw text
 * of the latest "UploadMedia" reply is also kept in path for getPath.
 */
package com.pelderix.roadnews.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelderix.roadnews.deprecated.NewsAddActivity;
import com.pelderix.roadnews.util.IActionHandler;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class NetworkService extends Service {
    public String TAG = "NetworkService";
    private WebSocketClient wsClient;
    /**
     * Set by onClose and cleared after a connect attempt in initConnection; getWsClient reads it
     * to decide whether to reconnect.
     */
    public boolean isClosed;
    private String path = "";

    private MyBinder mBinder = new MyBinder();
    /**
     * Looked up in onMessage by the reply's action string; an action with no entry, or with a null
     * entry, is ignored.
     */
    private Map<String, IActionHandler> handlerMap = new HashMap<String, IActionHandler>();

    public WebSocketClient getWsClient() {
        // Calling this blocks the caller until the connection attempt finishes, because
        // initConnection uses connectBlocking.
        if (wsClient == null||isClosed) {
            initConnection();
        }
        return wsClient;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        if (wsClient == null) {
            // onCreate runs on the main thread, so the blocking connect runs on a thread of its own
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initConnection();
                }
            }).start();
        }
        super.onCreate();
    }

    public void initConnection() {
        try {
            wsClient = new WebSocketClient(new URI("ws://roadnews.example:8080")) {

                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.e("webSocket:", "onOpen");
                }

                @Override
                public void onMessage(String res) {
                    try {
                        // A message that is not JSON or has no "action" string throws and lands in
                        // the catch below. An exception thrown by a registered handler lands there
                        // too.
                        JSONObject resObj = new JSONObject(res);
                        String action = resObj.getString("action");
                        if (action.equals("UploadMedia")) {
                            NewsAddActivity.setIsEnd();
                            path = res;
                            Log.e("pppp", path);
                            NewsAddActivity.setIsRunning();
                        }
                        if (handlerMap.get(action) != null) {
                            handlerMap.get(action).handleMsg(res);
                        }
                    } catch (Exception e) {
                        // Non-JSON greetings containing "welcome" are dropped silently; every
                        // other failure is logged with the raw message.
                        if (!res.contains("welcome")) {
                            Log.e("wsc error:", res, e);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.e("webSocket:", String.valueOf(e.getMessage()));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    isClosed=true;
                    Log.e("webSocket:", "onClose");
                }
            };
            wsClient.connectBlocking();
            isClosed=false;
        } catch (Exception e) {
            Log.e("webSocket Exception:", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Passing null as callback stops delivery for that action, since onMessage skips null entries.
     * A later call for the same name replaces the earlier handler.
     */
    public void registerAction(String action, IActionHandler callback) {
        handlerMap.put(action, callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        if (wsClient != null) {
            wsClient.close();
        }
        super.onDestroy();
    }

    public class MyBinder extends Binder {
        public NetworkService getService() {
            return NetworkService.this;
        }

    }

    public String getPath() {
        return path;
    }

}
