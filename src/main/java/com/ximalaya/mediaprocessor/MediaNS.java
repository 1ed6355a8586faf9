/*
 * Holds one lazily built instance whose constructor runs native init once; ns then processes inLen
 * bytes of in and writes into the caller's outArray.
 */
package com.ximalaya.mediaprocessor;

//作用：ns功能
public class MediaNS {
    private MediaNS(){
        init();
    }
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static MediaNS instance=null;

    static {
        System.loadLibrary("mediaprocessor");
    }
    //原生恶心单例
    public static MediaNS getInstance(){
        if(instance==null) {
            synchronized (MediaNS.class) {
                if (instance == null) {
                    instance = new MediaNS();
                }
            }
        }
        return instance;
    }

    private native void init();


    /*ns*/
    public native int ns(byte[] in, int inLen, byte[] outArray, short range,boolean recordType,float silenceJudgment);
    private native void release();
    //测试
    public native String test();

}
