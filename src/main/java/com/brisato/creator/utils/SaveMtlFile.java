/*
 * Downloads a text file from a URL to a local path, keeping its text encoding. writeToLocalPath
 * opens the URL for the content, then calls GetCharset, which opens the same URL a second time
 * only to read its first bytes. The content is then copied through a reader and writer in that
 * charset. Finally the file is chmodded and handed to the media scanner. The streams live in
 * fields, so two calls on one instance share and overwrite them.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

public class SaveMtlFile {

    public InputStream is;
    public InputStream isForGetCharset;
    public BufferedInputStream bis;
    public InputStreamReader mInputStreamReader;
    public BufferedReader mBufferedReader;
    public OutputStreamWriter mOutputStreamWriter;
    public BufferedWriter mBufferedWriter;

    /**
     * 刷新文件Content Provider
     */
    public void BroadcastReceiver_refreshMediaStore(Context context, String path) {
        int apiLevel = Build.VERSION.SDK_INT;
        // Scanning runs asynchronously with no MIME type and an empty callback, so this returns
        // before indexing ends.
        MediaScannerConnection.scanFile(context
                , new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * 根据文件开头的字节判断编码, 默认GBK
     */
    @SuppressWarnings("resource")
    public  String GetCharset(String netAddress){
        byte[] first3Bytes = new byte[3];
        String encoding = "GBK";
        try {
            // Closes a stream left over from an earlier call before opening a new connection.
            // Returns null when the URL cannot be opened, and GBK when the stream is empty or no
            // pattern below matches.
            if(bis!=null)
            {
                bis.close();
            }
            try {
                URL url=new URL(netAddress);
                isForGetCharset=url.openStream();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(isForGetCharset==null)
            {
                encoding = null;
                return encoding;
            }
            bis = new BufferedInputStream(isForGetCharset);

            // Only the leading bytes of the second connection are read, so the content stream in
            // writeToLocalPath loses nothing.
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1){
                return encoding;
            }

            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                encoding = "UTF-16LE";
            } else if (first3Bytes[0] == (byte) 0xFE
                    && first3Bytes[1] == (byte) 0xFF) {
                encoding = "UTF-16BE";
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                encoding = "UTF-8";
            } else if (first3Bytes[0] == (byte) 0xFF
                    && first3Bytes[1] == (byte) 0xFE) {
                encoding = "unicode";
            } else if (first3Bytes[0] == (byte) 0x5B
                    && first3Bytes[1] == (byte) 0x30) {
                encoding = "ISO8859-1";
            }
            bis.close();
            return encoding;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return encoding;
    }

    public String writeToLocalPath(String netAddress, String localFilename,Context context){

        String charset=null;
        try {
            URL url=new URL(netAddress);
            is=url.openStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null when the URL cannot be opened, before any charset check or local file work.
        if(is==null)
        {
            return null;
        }

        charset=GetCharset(netAddress);
        try {
            mInputStreamReader=new InputStreamReader(is, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mBufferedReader = new BufferedReader(mInputStreamReader);
            char[] buffer=new char[8*1024+1];
            // 地址中没有扩展名时抛出异常
            netAddress.substring(netAddress.lastIndexOf("."),netAddress.length());
            Log.e("cmcc","localPath mtl = "+localFilename);
            File file = new File(localFilename);
            File parent = file.getParentFile();
            // localFilename needs a parent directory, since getParentFile returns null for a bare
            // name.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }


            // Writing in the detected charset keeps, for example, a GBK source as GBK on disk.
            mOutputStreamWriter=new OutputStreamWriter(new FileOutputStream(file),charset);
            mBufferedWriter=new BufferedWriter(mOutputStreamWriter);
            int len=0;
            // Copies up to 8 KB at a time until read returns -1 at end of stream.
            while((len = mBufferedReader.read(buffer,0,8*1024)) > 0){
                mBufferedWriter.write(buffer, 0, len);
            }

            mBufferedReader.close();
            mBufferedWriter.close();
            mInputStreamReader.close();
            mOutputStreamWriter.close();
            if (is != null) {
                is.close();
            }
            if (isForGetCharset != null){
                isForGetCharset.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            final String commandLine1 = "chmod 777 " + localFilename;
            // exec starts chmod without waiting for it or checking its result.
            Runtime.getRuntime().exec(commandLine1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        BroadcastReceiver_refreshMediaStore(context , localFilename);

        Log.e("cmcc","mtlRefreshPath = "+localFilename);

        // Returns the local path on success, and null on any caught I/O failure during the copy.
        return localFilename;
    }

}
