/*
 * Application subclass that prepares cache, JPG, log and download folders at startup and builds
 * the fixed EV option list. It also holds process-wide static state (camera status map, settings,
 * mode and recording flags). Its static helpers format sizes and durations, size and scale
 * bitmaps, save PNGs, scan the download folder for media, and build file URIs. Folder paths are
 * made by appending the constant suffixes to the external cache path or to the DCIM download path.
 */
package cn.syvilix.sport.dv;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.bean.SettingOption;
import cn.syvilix.sport.dv.bean.Settings;
import cn.syvilix.sport.dv.sth.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DVApplication extends Application {

    /**
     * Camera status values looked up by key through getCameraStatusValue.
     */
    public static Map<String, String> mCameraStatus = new HashMap<>();
    public static Settings mSettingsForLoopingVideo;
    public static Settings mSettingsForImageRES;
    public static Settings mSettingsForVideoRES;
    public static Settings mSettingsForAWB;
    public static String mLogFilePath;
    public static Settings mSettingsForEV;
    /**
     * Folder suffixes start and end with a slash, so appending them to the cache path and then a
     * file name gives a full path.
     */
    public static String FILE_COVER_PATH ="/cache_cover/";//视频缩略图路径
    public static String FILE_JPG_PATH ="/cache_JPG/";

    public static String LOG_PATH ="/log_path/";

    /**
     * Evaluated once, when the class is loaded: the DCIM folder on external storage plus a LiveDV
     * subfolder, with a trailing separator.
     */
    public static String FILE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
            +File.separator+ Environment.DIRECTORY_DCIM+File.separator+"LiveDV"+File.separator;

    /**
     * Format string whose %s is replaced by a URL.
     */
    public static String mSaveContentStart = "\n******请求开始******\nURL=%s\n";

    public static final String CameraModeRecord = "record";
    public static final String CameraModeCapture = "capture";
    public static final String RECORD_MODE_KEY = "Camera.Preview.MJPEG.status.record";
    public static final String VIDEO_MODE_KEY = "Camera.Preview.MJPEG.status.mode";
    /**
     * Starts in capture mode and is not recording.
     */
    public static String mCameraMode = CameraModeCapture;
    public static boolean mIsRecording = false;

    @Override
    public void onCreate() {
        // Folders are created before the log file call, and mLogFilePath points into the LOG_PATH
        // folder created there.
        super.onCreate();
        initFilePaths(this);
        CommonUtils.createLogFile(this);
        mLogFilePath = DVApplication.getAPPCachePath(this) + DVApplication.LOG_PATH + "log.txt";
        initEVSettings();
    }

    /**
     * Builds 13 options from -2 to +2, each ID paired with its display value (EVN200 is -2, EV0 is
     * 0, EVP200 is 2.0), in ascending order.
     */
    private void initEVSettings() {
        List<SettingOption> items = new ArrayList<>();

        SettingOption item = new SettingOption();
        item.setStrID("EVN200");
        item.setStrValue("-2");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVN167");
        item.setStrValue("-1.7");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVN133");
        item.setStrValue("-1.3");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVN100");
        item.setStrValue("-1");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVN067");
        item.setStrValue("-0.7");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVN033");
        item.setStrValue("-0.3");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EV0");
        item.setStrValue("0");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVP033");
        item.setStrValue("0.3");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVP067");
        item.setStrValue("0.7");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVP100");
        item.setStrValue("1.0");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVP133");
        item.setStrValue("1.3");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVP167");
        item.setStrValue("1.7");
        items.add(item);

        item = new SettingOption();
        item.setStrID("EVP200");
        item.setStrValue("2.0");
        items.add(item);

        mSettingsForEV = new Settings();
        mSettingsForEV.setSettingItems(items);
        mSettingsForEV.setSettingName("EV");
    }

    /**
     * An empty map gives an empty string, but a key missing from a non-empty map gives null from
     * HashMap.get.
     */
    public static String getCameraStatusValue(String key) {
        if (mCameraStatus == null || mCameraStatus.size()<=0) {
            return "";
        }
        return mCameraStatus.get(key);
    }

    /**
     * 根据时间戳 获取PHOTO——DATE
     * @param dataTime
     * @return
     */
    public static String getDateFromTimeStr(String dataTime) {
        // Splits on a single space and needs exactly two parts: "a b" returns "a", while "a b c"
        // or a string without a space returns "".
        if(TextUtils.isEmpty(dataTime)) {
            return "";
        }
        String[] timeStamp = dataTime.split(" ");
        if (timeStamp == null || timeStamp.length != 2) {
            return "";
        }
        return timeStamp[0];
    }

    /**
     * Bytes are first divided by 1024 with integer truncation, so 1023 bytes gives "0KB". From
     * 1024 KB up the value is shown in MB rounded half-up to one decimal, for example 1572864
     * bytes is 1536 KB, which gives "1.5MB".
     */
    public static String getFileSize(long longsize) {
        String fileSize = "";
        try {
            Long size = longsize / 1024;
            if (size < 1024) {
                fileSize = size + "KB";
            } else {
                BigDecimal m = new BigDecimal((double) size / 1024).setScale(1, BigDecimal.ROUND_HALF_UP);
                fileSize = String.valueOf(m.doubleValue()+"MB");
            }
        }catch(Exception e) {
            fileSize = "0KB";
        }
        return fileSize;
    }

    /**
     * Parses the string as seconds, rounds half-up to whole seconds, then formats it as
     * zero-padded HH:MM:SS. For example "3725.6" becomes 3726, which is 1 h, 2 min and 6 s, giving
     * "01:02:06". Non-numeric input throws NumberFormatException from parseDouble, which is not
     * caught here.
     */
    public static String getVideoDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return "";
        }
        String dur ="";
        BigDecimal m = new BigDecimal(Double.parseDouble(duration)).setScale(0, BigDecimal.ROUND_HALF_UP);
        long d = m.longValue();
        long h = d / 3600;
        long left = d % 3600;
        long min = left / 60;
        long s = left % 60;

        // Hours are padded only to two digits, so 100 hours or more prints three or more digits.
        if (h < 10){
            dur = "0"+h+":";
        } else {
            dur = h+":";
        }

        if (min < 10){
            dur += "0"+min+":";
        } else {
            dur += min+":";
        }

        if (s < 10){
            dur += "0"+s;
        } else {
            dur += s;
        }

        return dur;
    }

    /**
     * Same HH:MM:SS formatting as getVideoDuration but from a whole second count, for example 59
     * gives "00:00:59" and 3600 gives "01:00:00".
     */
    public static String getRecordTimeStr(int count) {
        String time = "";
        long h = count / 3600;
        long left = count % 3600;
        long min = left / 60;
        long s = left % 60;

        if (h < 10){
            time = "0"+h+":";
        } else {
            time = h+":";
        }

        if (min < 10){
            time += "0"+min+":";
        } else {
            time += min+":";
        }

        if (s < 10){
            time += "0"+s;
        } else {
            time += s;
        }
        return time;
    }

    public static String getAPPCachePath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * 递归求取目录大小
     *
     * @param f
     * @return
     */
    public static long getFolderSize(File f) {
        // Walks the tree depth-first, adding file lengths and recursing into subfolders.
        long size = 0;
        try {
            File[] fileList = f.listFiles();
            // listFiles returns null for a non-directory or an unreadable folder, so these count
            // as 0.
            if (fileList == null) {
                return 0;
            }
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            // An exception is only printed, and the sum gathered so far is returned.
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Lists only the top level of the download folder. The suffix match is case-sensitive, so only
     * uppercase .MOV, .MP4 and .JPG files are taken.
     */
    public static List<MediaInfo> getMediaInfoFromDCIM(Context context) {
        List<MediaInfo> files = new ArrayList<>();
        File folder = new File(FILE_DOWNLOAD_PATH);
        File[] listFiles = folder.listFiles();
        if (listFiles == null) {
            return files;
        }
        for (int i = 0; i < listFiles.length; i++) {
            if (!listFiles[i].isDirectory()) {
                String name = listFiles[i].getName();
                if (!TextUtils.isEmpty(name) && (name.endsWith(".MOV") || name.endsWith(".MP4") || name.endsWith(".JPG"))) {
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.setName(name);
                    mediaInfo.setSize(listFiles[i].length());
                    mediaInfo.setLocalFilePath(FILE_DOWNLOAD_PATH + name);
                    // The cover path uses the same file name under the cache cover folder,
                    // whatever the media type.
                    mediaInfo.setCoverPath(DVApplication.getAPPCachePath(context) + FILE_COVER_PATH + name);
                    if (name.endsWith(".MOV") || name.endsWith(".MP4")) {
                        // The camera-side path is rebuilt from the name alone: videos under
                        // /SD/Video/, photos under /SD/Photo/.
                        mediaInfo.setPath("/SD/Video/" + name);
                    } else if (name.endsWith(".JPG")) {
                        mediaInfo.setJPGPath(DVApplication.getAPPCachePath(context) + FILE_JPG_PATH + name);
                        mediaInfo.setPath("/SD/Photo/" + name);
                    }
                    // A cover already in the cache marks the thumbnail as downloaded; otherwise
                    // the state is left as MediaInfo sets it.
                    if (new File(mediaInfo.getCoverPath()).exists()) {
                        mediaInfo.setmCoverPicState(MediaInfo.CoverPicState.DOWNLOADED);
                    }
                    mediaInfo.setEditState(MediaInfo.EDIT_MODE_UN);
                    files.add(mediaInfo);
                }
            }
        }
        return files;
    }


    /**
     * Expects options filled by a bounds-only decode. The result is the smaller of the rounded
     * height and width ratios, for example 4000x3000 with a 1000x1000 target gives round(3)=3 and
     * round(4)=4, so 3; an image within the target gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 根据路径获得突破并压缩返回bitmap用于显示 与上面的方法合并起作用
     *
     * @param imagePath
     * @return
     */
    public static Bitmap getSmallBitmap(String imagePath, int reqWidth, int reqHeight) {
        // Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
        // and the second pass decodes the pixels using the computed inSampleSize.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 保存文件
     *
     * @param filePath
     * @param bitmap
     */
    public static void saveBitmap(String filePath, Bitmap bitmap) {
        // Any existing file at the path is deleted first, then the bitmap is written as PNG.
        // Errors are printed rather than thrown, and the stream is closed in finally.
        File fileDir = new File(filePath);
        if (fileDir.exists()) {
            fileDir.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileDir);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File.mkdir creates only the last folder level, so each parent (the cache path, or DCIM for
     * the download folder) has to exist already for the creation to succeed.
     */
    public static void initFilePaths(Context context) {
        String coverPath = DVApplication.getAPPCachePath(context) + FILE_COVER_PATH;
        File coverFolder = new File(coverPath);
        if (!coverFolder.exists()) {
            coverFolder.mkdir();
        }
        String jpgPath = DVApplication.getAPPCachePath(context) + DVApplication.FILE_JPG_PATH;
        File jpgFolder = new File(jpgPath);
        if (!jpgFolder.exists()) {
            jpgFolder.mkdir();
        }
        String downloadPath = FILE_DOWNLOAD_PATH;
        File downloadFolder = new File(downloadPath);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdir();
        }
        String logPath = DVApplication.getAPPCachePath(context) + DVApplication.LOG_PATH;
        File logFolder = new File(logPath);
        if (!logFolder.exists()) {
            logFolder.mkdir();
        }
    }


    /**
     * Returns "" when the package lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取文件的uri
     *
     * @param file 目标文件
     * @return 对应的uri
     */
    public static Uri getUriForFile(Context context, File file) {
        // Both arguments are required and null throws NullPointerException. From API 24 (N) a
        // content Uri comes from FileProvider with this authority, which has to match a provider
        // declared in the manifest; older versions get a plain file Uri.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "cn.syvilix.sport.dv.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
