// Stand-in for the player SDK's FileUtilBase (outside code, not served): the base of the app's file helpers, which add their own static members.
package com.ximalaya.ting.android.opensdk.util;

public class FileUtilBase {
}
