/*
 * Stand-in for the cocos2d-x engine's Lua bridge. The game's Lua scripts are not here, so each
 * call is written to the Android log (tag "Cocos2dxLuaJavaBridge") to show what Lua is sent.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, "global " + luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
