package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does, and reads what the game's JavaScript was handed. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    protected AppActivity startGame() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The scripts evaluated so far, in order, once the GL thread has run what was posted. */
    protected List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
