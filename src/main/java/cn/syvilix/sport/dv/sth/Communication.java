/*
 * Sends commands and queries to the camera over HTTP GET and turns each reply into a result code
 * for OnResultCallBack. Most public methods build a URL from a Config constant, optionally append
 * an argument, pass it through DVApplication.mSaveContentStart to CommonUtils.appendMethodB, and
 * enqueue it on the single client from getOkHttpClient. Replies to plain commands succeed when
 * their body contains "OK". Status lines are split into DVApplication.mCameraStatus, and settings
 * and media lists are parsed as XML with XPath, with settings stored in static DVApplication
 * fields. Media lists are fetched page by page through recursion, and downloads stream to a file
 * while the static call field keeps the latest Call for cancelling.
 */
package cn.syvilix.sport.dv.sth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.bean.SettingOption;
import cn.syvilix.sport.dv.bean.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for the camera's HTTP interface at the host that Config names. Every request is an
 * asynchronous GET, and its OnResultCallBack runs on an OkHttp background thread, not the main
 * thread.
 */
public class Communication {
    /**
     * Shared client, created on the first getOkHttpClient call and reused afterwards. downLoadFile
     * reads this field directly rather than through getOkHttpClient, so some other request must
     * have created it first.
     */
    static OkHttpClient mOkHttpClient;
    static String TAG = ">>:Communication";

    /**
     * Builds the client once, with 5-second connect, read and write timeouts, and returns that
     * same instance on every later call.
     */
    public static OkHttpClient getOkHttpClient(Context context) {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * 获取摄像机状态
     *
     * @param context
     * @param onResultCallBack
     */
    public static void getCameraStatus(Context context, final OnResultCallBack onResultCallBack) {
        String url = Config.GET_camera_status;
        // The URL is recorded before the request is sent, and the reply body is recorded later, so
        // the two entries appear in that order.
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory, and a body can be read only once, so
                // every later step works on this copy.
                String strResponse = response.body().string();
                Log.i(TAG, "getCameraStatus=" + strResponse);
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                InputStream bais = new ByteArrayInputStream(strResponse.getBytes(Charset.forName("utf8")));
                // The copied text is re-read line by line so that each line of the reply can be
                // handled on its own.
                BufferedReader reader = new BufferedReader(new InputStreamReader(bais, Charset.forName("utf8")));
                StringBuffer stringBuffer = new StringBuffer();
                // The map is emptied before parsing so that keys from an earlier reply cannot
                // survive. It is shared, so other readers see it empty or half-filled until this
                // loop ends.
                DVApplication.mCameraStatus.clear();
                String code = "";
                String code1 = "";
                String result = "";
                // index counts only non-blank lines, because blank ones hit continue before
                // index++. The first non-blank line is the code and the second is code1, whatever
                // blank lines come before them.
                int index = 0;
                while ((result = reader.readLine()) != null) {
                    if (result.trim().equals(""))
                        continue;
                    System.out.println("line=" + result);
                    if (index == 0)
                        code = result;
                    if (index == 1) {
                        code1 = result;
                    }
                    // Lines are stored only when the code is "0" and code1 is "OK". Example: the
                    // reply "0", "OK", "mode=1", "battery=", "a=b=c" gives mode→"1", battery→""
                    // (split drops the trailing empty part, leaving length 1) and a→"" (length 3).
                    // Any other first two lines leave the map empty, which leads to reqJsonErr.
                    if (!TextUtils.isEmpty(code) && code.equals("0")) {
                        if (!TextUtils.isEmpty(code1) && code1.equals("OK")) {
                            if (index > 1 && !TextUtils.isEmpty(result)) {
                                String[] arrStatus = result.split("=");
                                if (arrStatus != null && arrStatus.length > 0) {
                                    if (arrStatus.length == 2)
                                        DVApplication.mCameraStatus.put(arrStatus[0], arrStatus[1]);
                                    else DVApplication.mCameraStatus.put(arrStatus[0], "");
                                }
                            }
                        }
                    }
                    index++;
                }
                // Success depends only on the shared map being non-empty. It is cleared before the
                // reply is read, so only this reply's entries count.
                if (DVApplication.mCameraStatus == null || DVApplication.mCameraStatus.size() <= 0) {
                    onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
                } else {
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                }
            }
        });
    }

    /**
     * 摄像机切换模式
     *
     * @param context
     * @param mode
     * @param onResultCallBack
     */
    public static void changeCameraMode(Context context, String mode, final OnResultCallBack onResultCallBack) {
        // mode is appended to Config.CHANGE_MODE exactly as given, so the caller supplies the
        // whole value that ends the URL.
        String url = Config.CHANGE_MODE + mode;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                Log.i(TAG, "changeCameraMode=" + strResponse);
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                // This is a substring test: an "OK" anywhere in the body counts as success. An
                // empty body, or one without "OK", gives reqJsonErr. Neither branch passes any
                // data.
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }


    /**
     * 格式化SD卡
     *
     * @param context
     * @param onResultCallBack
     */
    public static void formatSDCard(Context context, final OnResultCallBack onResultCallBack) {
        // The URL is a fixed Config constant with no argument. The reply is judged by the same
        // "OK" substring test as the other commands.
        String url = Config.FORMAT_SDCARD;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                Log.i(TAG, "changeCameraMode=" + strResponse);
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    /**
     * 设置视频分辨率
     *
     * @param context
     * @param index
     * @param onResultCallBack
     */
    public static void setVideoResolution(Context context, String index, final OnResultCallBack onResultCallBack) {
        // index is appended to Config.SET_VIDEO_RES unchanged. Its meaning is defined by the
        // camera, not by this method.
        String url = Config.SET_VIDEO_RES + index;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                // Success and failure pass null data, so the caller learns only whether the camera
                // accepted the value.
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    /**
     * 设置白平衡
     *
     * @param context
     * @param index
     * @param onResultCallBack
     */
    public static void setAWB(Context context, String index, final OnResultCallBack onResultCallBack) {
        // index is appended to Config.SET_AWB unchanged, as in the other setters.
        String url = Config.SET_AWB + index;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                // "OK" anywhere in the body gives reqData. An empty body or one without "OK" gives
                // reqJsonErr.
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    /**
     * 恢复出厂设置
     *
     * @param context
     * @param onResultCallBack
     */
    public static void resetDevice(Context context, final OnResultCallBack onResultCallBack) {
        // Fixed URL with no argument. The callback only reports whether the reply contained "OK".
        String url = Config.FACTORY_RESET;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    /**
     * 设置时间
     *
     * @param context
     * @param onResultCallBack
     */
    public static void setTime(Context context, final OnResultCallBack onResultCallBack) {
        // The pattern writes year, month, day, hour, minute and second as digits, each joined by
        // '$', using the phone's current time in its default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
        // The formatted time is appended directly to Config.TIME_SETTING, so the camera takes its
        // clock from the moment this line runs.
        String url = Config.TIME_SETTING + sdf.format(new Date());
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    /**
     * 设置 曝光补偿
     *
     * @param context
     * @param index
     * @param onResultCallBack
     */
    public static void setEV(Context context, String index, final OnResultCallBack onResultCallBack) {
        // index is appended to Config.SET_EVN unchanged, in the same way as the other setters.
        String url = Config.SET_EVN + index;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    public static void deleteFile(Context context, final MediaInfo mediaInfo, final OnResultCallBack onResultCallBack) {
        // The URL ends with the item's device path from getPath(). That path is filled in by
        // getMediaList from each file's "name" element.
        String url = Config.DELETE_FILE + mediaInfo.getPath();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every outcome passes mediaInfo back, so the caller can tell which item the
                // result refers to even when several deletes are in flight.
                onResultCallBack.onResult(OnResultCallBack.reqERR, mediaInfo);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfo);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, mediaInfo);
            }
        });
    }

    /**
     * 获取 剩余 卡容量
     *
     * @param context
     * @param onResultCallBack
     */
    public static void getSDCardRemaining(Context context, final OnResultCallBack onResultCallBack) {
        // Fixed URL. Unlike the plain commands, the reply text is handed on to the caller.
        String url = Config.GET_SDCARD_REMAINING;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                Log.i(TAG, "getSDCardRemaining=\n" + strResponse);
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                // On success the data argument is the raw reply string, and the caller must parse
                // it. On failure the data is null.
                if (!TextUtils.isEmpty(strResponse) && strResponse.contains("OK"))
                    onResultCallBack.onResult(OnResultCallBack.reqData, strResponse);
                else onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
            }
        });
    }

    /**
     * 获取所有 settings
     *
     * @param context
     * @param onResultCallBack
     */
    public static void getAllSettings(Context context, final OnResultCallBack onResultCallBack) {

        // The reply is XML. It is parsed here, and the chosen menus are copied into static
        // DVApplication fields.
        String url = Config.GET_CONFIGS;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, url));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                try {
                    Log.i(TAG, "getAllSettings=" + strResponse);
                    CommonUtils.appendMethodB("返回：\n" + strResponse);
                    InputStream bais = new ByteArrayInputStream(strResponse.getBytes("utf-8"));
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // Loading of external general and parameter entities is switched off
                        // before the builder is created. A parser that rejects either feature
                        // throws, and the empty catch keeps its defaults.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                        // 解析器不支持这些特性时保持默认
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new InputSource(bais));
                    XPathFactory xPathFactory = XPathFactory.newInstance();
                    XPath xpath = xPathFactory.newXPath();
                    // "//menu" selects every menu element at any depth, in document order.
                    String expression = "//menu"; //查找规则
                    Object result = xpath.compile(expression).evaluate(document, XPathConstants.NODESET);
                    NodeList menusEntries = (NodeList) result;
                    for (int i = 0; i < menusEntries.getLength(); i++) {
                        Node menusEntry = menusEntries.item(i);
                        NamedNodeMap attrs = menusEntry.getAttributes();
                        // Only menus with at least two attributes are read. The id is the first
                        // attribute's value if that attribute is named "id"; otherwise the second
                        // attribute's value is used whatever its name. Under DOM, NamedNodeMap
                        // keeps no set order, so which attribute comes first depends on the
                        // parser.
                        if (attrs != null && attrs.getLength() > 1) {
                            NodeList nodeList = menusEntry.getChildNodes();
                            String menuId = null;
                            if ("id".equals(attrs.item(0).getNodeName())) menuId = attrs.item(0).getNodeValue();
                            else menuId = attrs.item(1).getNodeValue();
                            System.out.println("__id=" + menuId);
                            // Only these four ids are kept. Each match replaces its DVApplication
                            // field with a new Settings, and a menu missing from this reply leaves
                            // its field as it was.
                            if ("Videores".equals(menuId)) {
                                DVApplication.mSettingsForVideoRES = parserSettingItems(menuId, nodeList);
                            }
                            if ("Imageres".equals(menuId)) {
                                DVApplication.mSettingsForImageRES = parserSettingItems(menuId, nodeList);
                            }
                            if ("AWB".equals(menuId)) {
                                DVApplication.mSettingsForAWB = parserSettingItems(menuId, nodeList);
                            }
                            if ("LoopingVideo".equals(menuId)) {
                                DVApplication.mSettingsForLoopingVideo = parserSettingItems(menuId, nodeList);
                            }
                        }
                    }
                    // Success is reported even if no menu matched, so reqData does not mean all
                    // four fields were refreshed.
                    onResultCallBack.onResult(OnResultCallBack.reqData, null);
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                    // XPath, parser setup, read and XML syntax errors all become reqJsonErr with
                    // null data. Fields already assigned earlier in the loop keep their new
                    // values.
                    onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
                } catch (SAXException e) {
                    e.printStackTrace();
                    onResultCallBack.onResult(OnResultCallBack.reqJsonErr, null);
                }

            }
        });
    }

    /**
     * 分页获取媒体文件列表，每页满20条时继续请求下一页
     *
     * @param context
     * @param getWhat
     * @param mediaInfosForReturn
     * @param from
     * @param onResultCallBack
     */

    public static void getMediaList(final Context context, final String getWhat, final List<MediaInfo> mediaInfosForReturn, final int from, final OnResultCallBack onResultCallBack) {

        // "&from=" is appended to getWhat, so getWhat must already end with a query string. from
        // is the offset of the first item on this page.
        Request request = new Request.Builder()
                .url(getWhat + "&from=" + from)
                .get()
                .build();
        // Each page's URL, including its offset, is recorded on its own.
        CommonUtils.appendMethodB(String.format(DVApplication.mSaveContentStart, getWhat + "&from=" + from));
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResultCallBack.onResult(OnResultCallBack.reqERR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                // mediaInfos holds only this page. mediaInfosForReturn is the caller's list, and
                // it collects every page, because the same list is passed down each recursive
                // call.
                List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
                System.out.println(">>>:media res = " + strResponse);
                CommonUtils.appendMethodB("返回：\n" + strResponse);
                try {
                    InputStream bais = new ByteArrayInputStream(strResponse.getBytes("utf-8"));
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                        // 解析器不支持这些特性时保持默认
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new InputSource(bais));
                    XPathFactory xPathFactory = XPathFactory.newInstance();
                    XPath xpath = xPathFactory.newXPath();
                    // Each file element becomes one MediaInfo, even if none of its children match
                    // the names below.
                    String expression = "//file"; //查找规则
                    Object result = xpath.compile(expression).evaluate(document, XPathConstants.NODESET);
                    NodeList file = (NodeList) result;
                    for (int i = 0; i < file.getLength(); i++) {
                        Node node_item = file.item(i);
                        NodeList nodeList = node_item.getChildNodes();
                        int size = nodeList.getLength();
                        MediaInfo mediaInfoItem = new MediaInfo();
                        // Children include text nodes named "#text", which match none of the names
                        // checked below. Children with empty text are skipped.
                        for (int j = 0; j < size; j++) {
                            String name = nodeList.item(j).getNodeName();
                            String content = nodeList.item(j).getTextContent();
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
                                if ("name".equals(name)) {
                                    mediaInfoItem.setPath(content);
                                    // The file name is the part after the last '/'. Example:
                                    // "a/b/C.MOV" splits into three parts and gives "C.MOV", and
                                    // "/C.MOV" gives ["", "C.MOV"]. A value without '/' splits
                                    // into one part, so only the path is set and the name and
                                    // local paths stay unset.
                                    String[] pars = content.split("/");
                                    if (pars != null && pars.length > 1) {
                                        mediaInfoItem.setName(pars[pars.length - 1]);
                                        // The cover, JPG and download paths all end in the same
                                        // file name. The cover path and JPG path sit under the app
                                        // cache path, while the download path uses
                                        // DVApplication.FILE_DOWNLOAD_PATH alone.
                                        String localCoverPath = DVApplication.getAPPCachePath(context) + DVApplication.FILE_COVER_PATH + pars[pars.length - 1];
                                        mediaInfoItem.setCoverPath(localCoverPath);
                                        mediaInfoItem.setLocalFilePath(DVApplication.FILE_DOWNLOAD_PATH + pars[pars.length - 1]);
                                        mediaInfoItem.setJPGPath(DVApplication.getAPPCachePath(context) + DVApplication.FILE_JPG_PATH + pars[pars.length - 1]);
                                        File file1 = new File(localCoverPath);
                                        // The cover state comes from whether a cover file already
                                        // exists at the computed path, so covers saved during
                                        // earlier runs show as DOWNLOADED.
                                        if (file1.exists())
                                            mediaInfoItem.setmCoverPicState(MediaInfo.CoverPicState.DOWNLOADED);
                                        else mediaInfoItem.setmCoverPicState(MediaInfo.CoverPicState.NO);
                                    }
                                }
                                if ("format".equals(name)) {
                                    mediaInfoItem.setFormat(content);
                                    // The text of the format element sets the format, and its
                                    // size, fps and time attributes set resolution, fps and
                                    // duration. Any other attribute is ignored.
                                    NamedNodeMap namedNodeMap = nodeList.item(j).getAttributes();
                                    int size1 = namedNodeMap.getLength();
                                    if (size1 > 0) {
                                        for (int k = 0; k < size1; k++) {
                                            String attr = namedNodeMap.item(k).getNodeName();
                                            if ("size".equals(attr)) {
                                                mediaInfoItem.setResolution(namedNodeMap.item(k).getNodeValue());
                                            }
                                            if ("fps".equals(attr)) {
                                                mediaInfoItem.setFps(namedNodeMap.item(k).getNodeValue());
                                            }
                                            if ("time".equals(attr)) {
                                                mediaInfoItem.setDuration(namedNodeMap.item(k).getNodeValue());
                                            }
                                        }
                                    }
                                }
                                if ("size".equals(name)) {
                                    mediaInfoItem.setSize(Long.parseLong(content));
                                }
                                if ("attr".equals(name)) {
                                    mediaInfoItem.setAttr(content);
                                }
                                if ("time".equals(name)) {
                                    mediaInfoItem.setTime(content);
                                }
                            }
                        }
                        mediaInfos.add(mediaInfoItem);
                    }
                    mediaInfosForReturn.addAll(mediaInfos);
                    // Each page is taken to hold 20 items, and a full page triggers the next
                    // request at from+20. Example: 45 files go 0→20 items, 20→20 items, 40→5
                    // items, then one reqData with all 45. With exactly 40 files, a third request
                    // at 40 returns none and ends the chain.
                    if (mediaInfos.size() >= 20) {
                        int fromItem = from + 20;
                        getMediaList(context, getWhat, mediaInfosForReturn, fromItem, onResultCallBack);
                    } else {
                        // The callback fires once, at the end of the chain, and receives the
                        // shared list itself. A network failure on a later page reports reqERR
                        // with null, even though earlier pages are already in that list.
                        onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfosForReturn);
                    }
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                    // A parse failure on any page ends the chain with reqData and whatever earlier
                    // pages added, so the caller cannot tell a partial list from a full one.
                    onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfosForReturn);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfosForReturn);
                } catch (IOException e) {
                    e.printStackTrace();
                    onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfosForReturn);
                } catch (SAXException e) {
                    e.printStackTrace();
                    onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfosForReturn);
                }
            }
        });
    }

    /**
     * 解析 settings item
     *
     * @param nodeList
     */
    private static Settings parserSettingItems(String menuId, NodeList nodeList) {
        Settings settings = new Settings();
        List<SettingOption> settingItems = new ArrayList<>();
        // Children with attributes become options only if they are named "item" and both their
        // text and first attribute value are non-empty. Example: <item id="2">1080P</item> gives
        // id "2" and value "1080P". Children without attributes, including text nodes, are checked
        // for the name "sel", and a later sel overwrites an earlier one.
        for (int j = 0; j < nodeList.getLength(); j++) {
            Node node_item = nodeList.item(j);
            NamedNodeMap childNamedNodeMap = node_item.getAttributes();
            if (childNamedNodeMap != null && childNamedNodeMap.getLength() > 0) {
                SettingOption settingOption = new SettingOption();
                String nodeName = node_item.getNodeName();
                String nameContent = node_item.getTextContent();
                String id = childNamedNodeMap.item(0).getNodeValue();
                if (!TextUtils.isEmpty(nodeName) && "item".equals(nodeName)) {
                    if (!TextUtils.isEmpty(nameContent) && !TextUtils.isEmpty(id)) {
                        settingOption.setStrID(id);
                        settingOption.setStrValue(nameContent);
                        settingItems.add(settingOption);
                        System.out.println("__nodeName=" + nodeName + "__nameContent=" + nameContent + "__id=" + id);
                    }
                }
            } else {
                String nodeName = node_item.getNodeName();
                String nameContent = node_item.getTextContent();
                if (!TextUtils.isEmpty(nodeName) && "sel".equals(nodeName)) {
                    if (!TextUtils.isEmpty(nameContent)) {
                        settings.setSelectedID(nameContent);
                        System.out.println("__nodeName=" + node_item.getNodeName() + "__nameContent=" + node_item.getTextContent());
                    }
                }
            }

        }
        // The menu id becomes the setting name, and the options keep the order in which they
        // appear in the XML.
        settings.setSettingName(menuId);
        settings.setSettingItems(settingItems);
        return settings;
    }

    /**
     * Holds the most recent download Call. Each downLoadFile replaces it, so only the latest
     * download can be cancelled through it.
     */
    public static Call call;

    /**
     * Needs an earlier downLoadFile so that call refers to a request. Cancelling makes that
     * download's read fail, which leads to its reqERR branch.
     */
    public static void downloadFileCancel() {
        call.cancel();
    }


    /**
     * 下载文件；下载缩略图时视频取 thumb 目录下的缩略图，其余直接下载原文件
     */
    public static void downLoadFile(final File localFile, final MediaInfo mediaInfo, final boolean isThumbnail, final OnResultCallBack onResultCallBack) {
        // A thumbnail for a name containing "MOV" or ending in "MP4" (case-sensitive) comes from
        // Config.GET_THUMB_VIDEO plus the name. Any other thumbnail, and every full download,
        // fetches the original file through Config.DOWNLOAD_FILE plus its path. Example: a
        // thumbnail for "A.JPG" downloads the whole JPG.
        String url = isThumbnail ?
                (mediaInfo.getName().contains("MOV") || mediaInfo.getName().endsWith("MP4") ?
                        Config.GET_THUMB_VIDEO + mediaInfo.getName() : Config.DOWNLOAD_FILE + mediaInfo.getPath())
                : Config.DOWNLOAD_FILE + mediaInfo.getPath();
        Request request = new Request.Builder().url(url).build();
        // The call is stored before it is enqueued, so downloadFileCancel can reach it straight
        // away.
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, e.toString());
                onResultCallBack.onResult(OnResultCallBack.reqERR, mediaInfo);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "取消下载了2" + response.toString());
                // An error status, such as not-found, is a failed download: its body is no file.
                if (!response.isSuccessful()) {
                    response.close();
                    onResultCallBack.onResult(OnResultCallBack.reqERR, mediaInfo);
                    return;
                }
                InputStream is = null;
                // The body is copied in chunks of at most 2048 bytes, and a read may return fewer.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // contentLength() is -1 when the server gives no length. It is only logged
                    // here, so progress is reported as bytes received rather than as a fraction.
                    long total = response.body().contentLength();
                    Log.e(TAG, "total------>" + total);
                    long current = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(localFile);
                    while ((len = is.read(buf)) != -1) {
                        current += len;
                        fos.write(buf, 0, len);
                        // Full downloads report reqData after every chunk, with the running total
                        // stored in mediaInfo. Example: a 5000-byte file read in full chunks
                        // reports 2048, 4096, then 5000. Thumbnails report only completion.
                        if (!isThumbnail) {
                            mediaInfo.setCurrentDownloadSize(current);
                            onResultCallBack.onResult(OnResultCallBack.reqData, mediaInfo);
                        }
                    }
                    Log.e(TAG, "current------>" + current);
                    fos.flush();
                    // For a ".JPG" thumbnail, the image is decoded from mediaInfo.getJPGPath()
                    // rather than from localFile, scaled through getSmallBitmap with 180 and 320,
                    // and saved to the cover path. localFile is then deleted, so for that cover to
                    // come from this download, localFile must be the JPG path.
                    if (isThumbnail && mediaInfo.getName().endsWith(".JPG")) {
                        Bitmap bitmap = DVApplication.getSmallBitmap(mediaInfo.getJPGPath(), 180, 320);
                        DVApplication.saveBitmap(mediaInfo.getCoverPath(), bitmap);
                        localFile.delete();
                    }
                    // Completion is reported after flush but before the streams close in finally.
                    onResultCallBack.onResult(OnResultCallBack.reqDownloadComp, mediaInfo);
                } catch (IOException e) {
                    // Any read or write error, including the one caused by a cancel, gives reqERR,
                    // and the partial file is deleted so that no truncated file remains.
                    Log.e(TAG, "取消下载了1" + e.toString());
                    onResultCallBack.onResult(OnResultCallBack.reqERR, mediaInfo);
                    try {
                        localFile.delete();
                    } catch (Exception e1) {
                    }
                } finally {
                    // Closing the body stream also closes the response. Each close is guarded
                    // because an error may happen before either stream is opened.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
    }

    /**
     * 远程调用返回接口
     */
    public interface OnResultCallBack {
        /**
         * Result codes: reqData for success or download progress, reqDownloadComp once a download
         * finishes, reqERR for a network failure, a download's error status or a cancel, reqJsonErr
         * when a reply is not in the expected form.
         */
        public static final int reqData = 0;
        public static final int reqDownloadComp = 1;
        public static final int reqERR = -1;
        public static final int reqJsonErr = -2;

        /**
         * What data holds depends on the method. It is null for most commands, the MediaInfo for
         * deleteFile and downLoadFile, the reply string for getSDCardRemaining, and the
         * accumulated List<MediaInfo> for getMediaList.
         */
        public void onResult(int res, Object data);
    }

}
