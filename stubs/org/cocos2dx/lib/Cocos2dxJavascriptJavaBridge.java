/*
 * Stand-in for the Cocos2d-x engine's bridge to its JavaScript runtime: there is no script engine
 * here, so the script the game would evaluate is logged under this class's name.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
