// Stand-in for the player SDK's PlayerNetParam (outside code, not served): who asks for a media address.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class PlayerNetParam {
    public long uid;
    public String cookie;
}
