/*
 * File helpers for clearing or removing directory trees, writing and reading UTF-8 text, copying
 * or moving a file, picking a per-app directory and reading an asset. writeFile, readFile and copy
 * catch their errors and pass them to EventReportUtils.reportExceptionEvent with a method label
 * instead of throwing, so a caller learns of failure only through side effects, such as readFile
 * returning an empty string. readAsset is the only method that lets its IOException escape.
 * LogUtil uses getFilesDir to place its device id file.
 */
package com.norbenix.unih5link.utils;

import android.content.Context;

import com.norbenix.unih5link.http.EventReportUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class FileUtils {
    /**
     * 删除指定文件夹下面所有文件，不删除传入文件夹（空文件夹除外）。如果传入的为文件则直接删除
     */
    public static void deleteFiles(File file) {
        if (!file.exists()) return;
        if (file.isDirectory()) {
            File[] childList = file.listFiles();
            // An empty directory, or one whose listing returns null, is removed itself; a
            // non-empty one is emptied but kept. Recursion keeps subdirectories that had content
            // too: for a/b/x.txt, x.txt is deleted while a and b remain.
            if (childList == null || childList.length < 1) {
                file.delete();
                return;
            }
            for (int i = 0; i < childList.length; i++) {
                File files = childList[i];
                if (files.isDirectory()) { // 判断是否文件夹
                    deleteFiles(files);
                } else {
                    files.delete(); // 删除文件
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * 写内容到文件中
     */
    public static void writeFile(File file, String content) {
        BufferedWriter buffWriter = null;
        FileOutputStream os = null;
        try {
            if (file.exists()) file.delete();
            os = new FileOutputStream(file, false);
            // The charset is named explicitly, so the bytes are UTF-8 whatever the platform
            // default is.
            buffWriter = new BufferedWriter(new OutputStreamWriter(os, Charset.forName("utf-8")));
            buffWriter.write(content);
        } catch (Exception e) {
            EventReportUtils.reportExceptionEvent("FileUtils.writeFile", e);
        } finally {
            // The writer is closed first so that its buffered characters are flushed into os;
            // closing os first would lose them. The later os.close only repeats the close.
            if (buffWriter != null)
                try {
                    buffWriter.close();
                } catch (Exception ig) {
                }
            if (os != null)
                try {
                    os.close();
                } catch (Exception ig) {
                }
        }
    }

    /**
     * 读取文件内容
     */
    public static String readFile(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedInputStream reader = null;
        try {
            reader = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(reader, "UTF-8"));
            // Each read may fill only part of the buffer, so only len chars are appended.
            char[] chars = new char[1024];
            int len;
            while ((len = bufferedReader.read(chars)) != -1) {
                sb.append(String.valueOf(chars, 0, len));
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            EventReportUtils.reportExceptionEvent("FileUtils.readFile", e);
        }
        // When the file cannot be opened or a read fails, this returns whatever was read before
        // the failure, which is often the empty string.
        return sb.toString();
    }

    /**
     * 删除指定文件夹下面所有文件，连带传进来文件夹一起删除。如果是文件 则直接删除
     */
    public static void deleteAllFile(File file) {  // 删除文件夹及文件
        if (!file.exists()) return;
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null || list.length < 1) {
                file.delete();
                return;
            }
            for (int i = 0; i < list.length; i++) {
                File files = list[i];
                if (files.isDirectory()) { // 判断是否文件夹
                    // Each subdirectory is removed completely by the recursion before its parent
                    // is deleted below. File.delete removes only empty directories, so a child
                    // that could not be deleted leaves this directory in place as well; no return
                    // value is checked.
                    deleteAllFile(files);
                } else {
                    files.delete(); // 删除文件
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * 复制文件
     *
     * @param src      要复制的文件
     * @param to       目的文件
     * @param isRemove 移除选项
     */
    public static void copy(File src, File to, boolean isRemove) {
        // Opening with FileOutputStream's default mode truncates an existing target, so the copy
        // replaces it rather than appending.
        try (FileInputStream is = new FileInputStream(src);
             FileOutputStream os = new FileOutputStream(to)) {
            byte[] b = new byte[1024];
            int i;
            while ((i = is.read(b)) != -1) {
                os.write(b, 0, i);
            }
            os.flush();
            // The streams are closed before src is deleted so that no handle stays open on it; the
            // resource block closes them again afterwards.
            is.close();
            os.close();
            // Deletion runs only when every byte was copied without an exception, so isRemove=true
            // acts as a move and a failed copy keeps the source.
            if (isRemove) {
                src.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventReportUtils.reportExceptionEvent("FileUtils.copy", e);
        }
    }

    /**
     * App的外部文件目录type;外部存储不可用(返回null)时,用内部存储下的同名目录
     */
    public static File getFilesDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // fallback, such as filesDir/config for type "config", is created here because nothing
        // else creates it.
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 读取assets中的文件内容(UTF-8)
     */
    public static String readAsset(Context context, String name) throws IOException {
        InputStream is = context.getAssets().open(name);
        try {
            // The whole asset is buffered in memory before decoding. The finally block closes the
            // asset stream even when a read or decode fails, and the exception still reaches the
            // caller.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int i;
            while ((i = is.read(b)) != -1) {
                os.write(b, 0, i);
            }
            return os.toString("UTF-8");
        } finally {
            is.close();
        }
    }

}
