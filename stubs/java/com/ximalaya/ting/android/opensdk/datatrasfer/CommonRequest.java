// Stand-in for the player SDK's CommonRequest (outside code, not served): holds the app's provider of the
// user, cookie and media-address base URLs.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class CommonRequest {

    public interface PlayerNetParamProvider {
        PlayerNetParam getTingPhoneNetParam();

        String getProtectBaseUrl(int type);
    }

    private static PlayerNetParamProvider sProvider;

    public static PlayerNetParamProvider getPlayerNetParamProvider() { return sProvider; }

    public static void setPlayerNetParamProvider(PlayerNetParamProvider provider) { sProvider = provider; }
}
