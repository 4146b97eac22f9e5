/*
 * Handles a single log file whose path is read from DVApplication.mLogFilePath. createLogFile
 * builds and creates that file under the app cache directory, two append methods add text to it,
 * two readers return or print it, and deleteLogFile removes it. The file methods read that field
 * instead of taking a path, and createLogFile only returns its path without setting the field.
 * Each call opens and closes its own stream, so no handle is kept between calls. Paths for the app
 * cache and external storage are also exposed.
 */
package cn.syvilix.sport.dv.sth;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.syvilix.sport.dv.DVApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 常用工具类
 */
public class CommonUtils {

    /**
     * 获取应用专属缓存目录: SDcard/Andorid/data/你的应用的包名/cache/文件夹里
     *
     * @param context
     */
    public static String getAPPCachePath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * 获取手机内部存储卡路径
     */
    public static String getInnerSDCardPath() {
        // Logs the absolute path but returns getPath(), and each value comes from its own call to
        // the same environment method.
        Log.d(">>>:getAbsolutePath","path="+Environment.getExternalStorageDirectory().getAbsolutePath());
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 重建Log文件
     *
     * @param context
     * @return
     */
    public static String createLogFile(Context context) {
        // The path is a plain string join, so DVApplication.LOG_PATH must carry its own
        // separators, and createNewFile needs that directory to exist already; on failure the
        // trace is printed and the path is still returned.
        String newLogFilePath = DVApplication.getAPPCachePath(context) + DVApplication.LOG_PATH + "log.txt";
        File mLogFile = new File(newLogFilePath);
        if (!mLogFile.exists()) {
            try {
                mLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newLogFilePath;
    }

    /**
     * 使用RandomAccessFile写入
     *
     * @param str
     */
    public static void appendMethodA(String str) {
        RandomAccessFile raf = null;
        try {
            // 打开一个随机访问文件流，按读写方式
            raf = new RandomAccessFile(DVApplication.mLogFilePath, "rw");
            // 文件长度，字节数
            long fileLength = raf.length();
            //将写文件指针移到文件尾。
            raf.seek(fileLength);
            // writeBytes keeps only the low eight bits of each char, so text goes out one byte per
            // character.
            raf.writeBytes(str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null)
                    raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static final ReentrantLock mReentrantLock = new ReentrantLock();

    /**
     * 使用FileWriter写入
     */
    public static void appendMethodB(String content) {
        try {
            // Calls through this method take the lock one at a time, and finally releases it even
            // when opening or writing the file throws.
            mReentrantLock.lock();
            //打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            try (FileWriter writer = new FileWriter(DVApplication.mLogFilePath, true)) {
                writer.write(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * 以行为单位读取文件，常用于读面向行的格式化文件
     */
    public static String readFileByLines() {
        File file = new File(DVApplication.mLogFilePath);
        BufferedReader reader = null;
        String last = "";
        try {
            System.out.println("以行为单位读取文件内容，一次读一整行：");
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;
            // 一次读入一行，直到读入null为文件结束
            StringBuilder mStringBuilder = new StringBuilder();
            while ((tempString = reader.readLine()) != null) {
                // 显示行号
                System.out.println("line " + line + ": " + tempString);
                // Each line gets a newline appended, so line endings become \n and a trailing
                // newline is always present: "a\r\nb" comes back as "a\nb\n", and an empty or
                // unreadable file yields "".
                mStringBuilder.append(tempString);
                mStringBuilder.append("\n");
                line++;
            }
            reader.close();
            last = mStringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return last;
    }

    /**
     * 可以随机读取文件内容
     */
    public static void readFileByRandomAccess() {
        RandomAccessFile randomFile = null;
        try {
            System.out.println("随机读取一段文件内容：");
            // 打开一个随机访问文件流，按只读方式
            randomFile = new RandomAccessFile(DVApplication.mLogFilePath, "r");
            // 起始位置：文件长度大于4字节时从第4字节开始
            long beginIndex = randomFile.length() > 4 ? 4 : 0;
            // 将读文件的开始位置移到beginIndex位置。
            randomFile.seek(beginIndex);
            byte[] bytes = new byte[10];
            int byteread = 0;
            // 一次读10个字节，如果文件内容不足10个字节，则读剩下的字节。
            // 将一次读取的字节数赋给byteread
            while ((byteread = randomFile.read(bytes)) != -1) {
                // Only the count returned by read is written, so a short final chunk does not
                // reprint leftover bytes from the buffer.
                System.out.write(bytes, 0, byteread);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteLogFile(){
        File file = new File(DVApplication.mLogFilePath);
        if (file.exists()){
            file.delete();
        }
    }
}
