/*
 * Creates the hot-update files and one unrelated file in the files directory, then runs
 * checkVersion with a stored versionCode that either differs from or matches the app's.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** The hot-update files go when the app's versionCode (1 in the manifest) changes. */
public class FileCacheCleanHelperTest extends GameTest {
    private final String[] hotUpdate = { "src/app.js", "res/a.png", "version.manifest", "project.manifest" };
    private File kept;

    @Before
    public void writeFiles() throws Exception {
        for (String name : hotUpdate) {
            File file = new File(app.getFilesDir(), name);
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        kept = new File(app.getFilesDir(), "other.txt");
        assertTrue(kept.createNewFile());
    }

    @Test
    public void changedVersionDeletesHotUpdateFiles() {
        // "11" differs from the app's "1". So src and res go with their contents, both manifests
        // are deleted, the unrelated file stays, and the stored code becomes "1".
        new DBHelper(app).add("versionCode", "11");
        FileCacheCleanHelper.checkVersion(app);
        for (String name : new String[] { "src", "res", "version.manifest", "project.manifest" }) {
            assertFalse(name, new File(app.getFilesDir(), name).exists());
        }
        assertTrue(kept.exists());
        assertEquals("1", new DBHelper(app).get("versionCode"));
    }

    @Test
    public void sameVersionKeepsThem() {
        // A matching code leaves every hot-update file in place.
        new DBHelper(app).add("versionCode", "1");
        FileCacheCleanHelper.checkVersion(app);
        for (String name : hotUpdate) {
            assertTrue(name, new File(app.getFilesDir(), name).exists());
        }
    }
}
