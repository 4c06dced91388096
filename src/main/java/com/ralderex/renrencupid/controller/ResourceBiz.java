/*
 * Connects UI code to local resources, area data and the network. It reads `<item>` lists from XML
 * resources, queries area data, uploads a bitmap on a worker thread, and posts gzip-compressed
 * JSON requests for photos and labels. Each request first checks connectivity. When the callback's
 * dispatchUIThread is true, it then replaces the shared vNetCallback field with a listener that
 * keeps the decompressed JSON and later hides the loading view and calls onSuccess or onFail.
 * Uploads report to that same field, so a photos or labels request changes where a later upload
 * reports.
 */
package com.ralderex.renrencupid.controller;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.net.VNetClientEx;
import com.ralderex.net.WebClient;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.dataaccess.Area;
import com.ralderex.renrencupid.dataaccess.Labels;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.NetworkUtils;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceBiz {
    private static final String tag = "ResourceBiz";

    /**
     * Listener that uploads and requests report to; it is null after the one-argument constructor,
     * and getSysPhotos and getLables may overwrite it.
     */
    private Context context;
    private OnVNetCallbackListener vNetCallback;

    public ResourceBiz(Context context) {
        // With a null listener, upload results reach no one, because both the handler and
        // UploadThread check for null first.
        this(context, null);
    }

    public ResourceBiz(Context context, OnVNetCallbackListener vNetCallback) {
        this.context = context;
        this.vNetCallback = vNetCallback;
    }

    /**
     * Returns false and shows a short msg_no_network toast when NetworkUtils reports no network;
     * callers then return before sending anything.
     */
    private boolean checkNetworkConnection() {
        boolean isValid = true;
        if (!NetworkUtils.isNetworkOpen(context)) {
            String msg = context.getResources().getString(R.string.msg_no_network);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            isValid = false;
        }

        return isValid;
    }

    /**
     * Advances the parser one event past the current start tag and returns that event's text only
     * if it is TEXT. Otherwise it returns an empty string, for example for `<item value="3"/>`.
     * The parser is left on that event, so the caller's next() continues after it.
     */
    private static String readElementString(XmlResourceParser reader) throws XmlPullParserException, IOException {
        reader.next();

        String text = "";
        int eventType = reader.getEventType();
        if (eventType == XmlResourceParser.TEXT) {
            text = reader.getText();
        }

        return text;
    }

    /**
     * Passes 720 and 1280 as the target bounds to ImageUtils.getSuitableBitmap before handing the
     * bitmap to the upload overload.
     */
    public void uploadImage(Uri imageUri) {
        Bitmap bmp = ImageUtils.getSuitableBitmap(context, imageUri, 720, 1280);
        uploadImage(bmp);
    }

    /**
     * The result reaches vNetCallback twice: OnGetResponse with the response bytes on the worker
     * thread, then OnUpdateView through the handler. An exception before the thread starts is only
     * logged, and no callback is made.
     */
    public void uploadImage(Bitmap bmp) {
        try {
            byte[] data = ImageUtils.bitmap2Bytes(bmp);
            String url = PlatformConfig.getUploadPicUrl();

            // A Handler built without a Looper binds to the calling thread's looper, so this
            // method must run on a looper thread. A what value of 0 means success, and any other
            // value means failure.
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (vNetCallback != null) {
                        if (msg.what == 0) {
                            vNetCallback.OnUpdateView(true, null);
                        }  else {
                            vNetCallback.OnUpdateView(false, null);
                        }
                    }
                }
            };

            UploadThread thread = new UploadThread(uiHandler, url, "image", data);
            thread.start();
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }

    /**
     * Returns null, not an empty list, when the Area query throws, so callers must check for null.
     */
    public List<AbstractMap.SimpleEntry<String, String>> getResourceAreaItem(int areaCode) {
        List<AbstractMap.SimpleEntry<String, String>> list = null;

        try {
            Area area = new Area();
            list = area.queryItem(context, areaCode);
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }

        return list;
    }

    /**
     * Same null-on-failure rule as getResourceAreaItem, but queries the children of parentId.
     */
    public List<AbstractMap.SimpleEntry<String, String>> getResourceArea(int parentId) {
        List<AbstractMap.SimpleEntry<String, String>> list = null;

        try {
            Area area = new Area();
            list = area.query(context, parentId);
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }

        return list;
    }

    public List<AbstractMap.SimpleEntry<String, String>> getResourceList(int resId) {
        return getResourceList(resId, 0);
    }

    /**
     * Collects each `<item>`'s value attribute and text, in document order. Items below minValue
     * are dropped, except value 0, which is always kept: with minValue 18, values 0, 18 and 20
     * stay and 16 is dropped. A non-numeric value or a parse error stops the walk, and the items
     * read so far are returned.
     */
    public List<AbstractMap.SimpleEntry<String, String>> getResourceList(int resId, int minValue) {
        List<AbstractMap.SimpleEntry<String, String>> list = new ArrayList<AbstractMap.SimpleEntry<String, String>>();

        try {
            Resources res = context.getResources();
            XmlResourceParser reader = res.getXml(resId);

            // The event type is re-read on each pass because readElementString may have advanced
            // the parser.
            while (reader.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (reader.getEventType() == XmlResourceParser.START_TAG) {
                    String name = reader.getName();

                    if (name.equals("item")) {
                        String keyStr = reader.getAttributeValue(null, "value");
                        int key = Integer.parseInt(keyStr);

                        if (key == 0 || key >= minValue) {
                            String text = readElementString(reader);
                            list.add(new AbstractMap.SimpleEntry<String, String>(keyStr, text));
                        }
                    }
                }

                reader.next();
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }

        return list;
    }

    /**
     * Same walk as getResourceList, but keyed by the integer value and without filtering. A
     * duplicate value keeps the later text, since SparseArray.put replaces the existing entry. On
     * error the partial map is returned.
     */
    public SparseArray<String> getResourceMap(int resId) {
        SparseArray<String> map = new SparseArray<String>();

        try {
            Resources res = context.getResources();
            XmlResourceParser reader = res.getXml(resId);
            while (reader.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (reader.getEventType() == XmlResourceParser.START_TAG) {
                    String name = reader.getName();

                    if (name.equals("item")) {
                        String key = reader.getAttributeValue(null, "value");
                        String text = readElementString(reader);
                        map.put(Integer.parseInt(key), text);
                    }
                }

                reader.next();
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }

        return map;
    }

    /**
     * Sends `{"id": friendId, "spv": 0}` gzip-compressed as JSON. When offline, it returns without
     * calling the callback. When dispatchUIThread is false, the current vNetCallback is used
     * unchanged.
     */
    public void getSysPhotos(int friendId, final RrhnCallback callback, final View vLoading) {
        try {
            if (!checkNetworkConnection()) {
                return;
            }

            if (callback.dispatchUIThread()) {
                vNetCallback = new OnVNetCallbackListener() {
                    // Set only when reading, decompressing and parsing the response all succeed;
                    // while it is null, OnUpdateView reports code_unknown.
                    private JSONObject json;

                    @Override
                    public void OnGetResponse(HttpEntity entity) {
                        try {
                            byte[] data = EntityUtils.toByteArray(entity);
                            String text = GZipUtils.decompress(data);
                            this.json = new JSONObject(text);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void OnUpdateView(boolean result, View viewParams) {
                        try {
                            if (vLoading != null) {
                                endLoading(vLoading);
                            }
                            if (this.json != null) {
                                callback.onSuccess(this.json);
                            } else {
                                callback.onFail(R.string.code_unknown);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            JSONObject json = new JSONObject();
            json.put("id", friendId);
            json.put("spv", 0L);

            byte[] data = GZipUtils.compress(json.toString());
            String url = PlatformConfig.getSysPhotosUrl();

            VNetClientEx net = VNetClientEx.NewInstance();
            net.addNetCallbackListener(vNetCallback);
            net.putBytes(data);
            net.setContentType("application/json");
            net.execute(url);

            // The spinner starts after execute, and the listener's OnUpdateView stops it.
            if (vLoading != null) {
                startLoading(vLoading);
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }
    }

    /**
     * Immediately returns the cached labels JSON, or null when there is no cache, the cache is
     * unreadable, or there is no network. The fresh response goes to the callback instead. The
     * cached stv is sent as the version, or 0 without a cache.
     */
    public JSONObject getLables(int friendId, final RrhnCallback callback, final View vLoading) {
        JSONObject item = null;

        try {
            if (!checkNetworkConnection()) {
                return item;
            }

            if (callback.dispatchUIThread()) {
                vNetCallback = new OnVNetCallbackListener() {
                    private JSONObject json;

                    @Override
                    public void OnGetResponse(HttpEntity entity) {
                        try {
                            byte[] data = EntityUtils.toByteArray(entity);
                            String text = GZipUtils.decompress(data);
                            this.json = new JSONObject(text);
                            // Caches the raw text only when rc is 0 and at least one of mstl or
                            // fstl is non-null; otherwise the earlier cache stays. The callback
                            // still receives the JSON whatever rc is.
                            int result = this.json.getInt("rc");
                            if (result == 0) {
                                if (!this.json.isNull("mstl") || !this.json.isNull("fstl")) {
                                    Labels dao = new Labels();
                                    dao.add(context, text);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void OnUpdateView(boolean result, View viewParams) {
                        try {
                            if (vLoading != null) {
                                endLoading(vLoading);
                            }
                            if (this.json != null) {
                                callback.onSuccess(this.json);
                            } else {
                                callback.onFail(R.string.code_unknown);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            long stv = 0;
            try {
                Labels dao = new Labels();
                String content = dao.query(context);
                // An empty string means no cache, so stv stays 0. A null content throws, and the
                // catch below also leaves stv at 0.
                if (content.length() != 0) {
                    item = new JSONObject(content);
                    if (!item.isNull("stv")) {
                        stv = item.getLong("stv");
                    }
                }
            } catch (Exception ex) {
                // unreadable cached labels: request with stv 0
            }

            JSONObject json = new JSONObject();
            json.put("id", friendId);
            json.put("stv", stv);

            byte[] data = GZipUtils.compress(json.toString());
            String url = PlatformConfig.getLabelsUrl();

            VNetClientEx net = VNetClientEx.NewInstance();
            net.addNetCallbackListener(vNetCallback);
            net.putBytes(data);
            net.setContentType("application/json");
            net.execute(url);

            if (vLoading != null) {
                startLoading(vLoading);
            }
        } catch (Exception ex) {
            Log.e(tag, ex.toString());
        }

        return item;
    }

    /**
     * vLoading must contain R.id.imgLoading. That child spins with the rotate animation at 800 ms
     * per turn until endLoading cancels it.
     */
    private void startLoading(View vLoading) {
        vLoading.setVisibility(View.VISIBLE);
        View img = vLoading.findViewById(R.id.imgLoading);
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        rotation.setDuration(800);
        rotation.setRepeatCount(Animation.INFINITE);
        img.startAnimation(rotation);
    }

    /**
     * Cancels the animation only if one is set, so calling this without a prior startLoading is
     * harmless.
     */
    private void endLoading(View vLoading) {
        vLoading.setVisibility(View.GONE);

        View img = vLoading.findViewById(R.id.imgLoading);
        if (img.getAnimation() != null) {
            img.getAnimation().cancel();
        }
    }

    /**
     * Reads vNetCallback when run executes, not when the thread is built. If OnGetResponse throws,
     * the catch sends -1 even though the upload itself returned bytes.
     */
    private class UploadThread extends Thread {
        private Handler handler;
        private String url;
        private String name;
        private byte[] data;

        public UploadThread(Handler handler, String url, String name, byte[] data) {
            this.handler = handler;
            this.url = url;
            this.name = name;
            this.data = data;
        }

        @Override
        public void run() {
            try {
                byte[] bytes = WebClient.uploadPhoto(this.url, this.name, this.data);
                if (vNetCallback != null) {
                    vNetCallback.OnGetResponse(new ByteArrayEntity(bytes));
                }

                Message msg = this.handler.obtainMessage();
                msg.what = 0;
                this.handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = this.handler.obtainMessage();
                msg.what = -1;
                this.handler.sendMessage(msg);
            }
        }
    }
}
