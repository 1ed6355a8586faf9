/*
 * Serves media bytes from a local file to the ijk player through IMediaDataSource. open() opens
 * the given path read-only and records its length. readAt() then moves to the requested position
 * and reads into the caller's buffer, and getSize() reports the length taken at open. close() and
 * release() drop the handle, length and uri, so afterwards getSize() gives 0 and readAt() gives -1
 * until open() runs again. Buffer percentage is fixed at 100 and net speed at 0.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {

    private RandomAccessFile file;
    /**
     * Set only by open() and reset to 0 by close(). A file that grows after opening is not
     * re-measured.
     */
    private long fileLength;
    private Context appContext;
    private String uri;
    private static final String TAG = "FileMediaDataSource";

    public FileMediaDataSource(String _url){

        Log.d(TAG,"FileMediaDataSource");
        uri = _url;
    }

    public FileMediaDataSource(Context context, String _url){
        if(context != null) {
            appContext = context.getApplicationContext();
        }
        uri = _url;
    }

    @Override
    public void open(final String url, String httpHeaders) throws IOException {
        // Opens the path passed to this method, not the stored uri. A missing file is logged and
        // the FileNotFoundException is rethrown to the caller.
        try {
            File f = new File(url);
            file = new RandomAccessFile(f , "r");
            fileLength = file.length();

        } catch (FileNotFoundException e) {
            Log.d("FileMediaDataSource","oop no such file!");
            throw e;
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int size) throws IOException {
        Log.d(TAG ,"file read from java  position "+ position  + " size " + size);
        // Before open() or after close() this returns -1, the same value RandomAccessFile.read
        // gives at end of file.
        if(file == null){
            return -1;
        }
        // The seek is skipped for reads that continue where the last one ended: after reading 4096
        // bytes at 0, the pointer is 4096, so a read at 4096 does not seek.
        if(file.getFilePointer() != position){
            file.seek(position);
        }

        // The seek above runs first, so a zero-size request still moves the file pointer.
        if(size == 0){
            return 0;
        }

        // This may return fewer than size bytes, or -1 at end of file.
        return  file.read(buffer,0,size);
    }

    @Override
    public long getSize() throws IOException {
        return  fileLength;
    }

    @Override
    public void close() throws IOException {
        this.fileLength = 0;
        if(this.file != null){
            this.file.close();
        }

        file = null;
        uri = null;
    }

    @Override
    public void release() {
        try {
            this.close();
        } catch (IOException e) {
            // release() cannot throw, so a failure in close() is only printed. The fields are then
            // left as they were when close() stopped.
            e.printStackTrace();
        }

    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public double getNetSpeed() {
        return 0;
    }
}
