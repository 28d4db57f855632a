/*
 * Tests ZipExpander on archives built in memory by zip(). An entry whose path climbs out of the
 * target folder through ../ is skipped and logged, while the other entry is still extracted. The
 * overload taking the application, a stream and a prefix writes an entry into the files dir as one
 * file whose name starts with the prefix, with no subfolder for the entry path.
 */
package com.welvatro.util;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZipExpanderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static ByteArrayInputStream zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            // Each entry's content is its own name, so a test can tell which entry an extracted
            // file came from by reading it.
            zip.write(name.getBytes());
        }
        zip.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void entryOutsideTheTargetIsSkippedAndTheRestExtracted() throws Exception {
        File dst = temp.newFolder("dst");

        ZipExpander.expandZip(zip("../dst2/evil.txt", "sub/good.txt"), dst);

        // ../dst2/evil.txt would resolve to a sibling of dst under the temp root, so this is where
        // an unchecked extraction would have put it.
        assertFalse(new File(temp.getRoot(), "dst2/evil.txt").exists());
        assertTrue(new File(dst, "sub/good.txt").exists());
        // logged under the class that logs, at its own line
        assertTrue(ShadowLog.getLogsForTag("cm_ZipExpander").stream().anyMatch(log ->
                log.msg.startsWith("(ZipExpander.java:") && log.msg.contains(")expandZip(): skipping entry outside target")));
    }

    @Test
    public void prefixedEntriesLandFlatInTheFilesDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        ZipExpander.expandZip(app, zip("img/logo.png"), "brand");

        File[] files = app.getFilesDir().listFiles((dir, name) -> name.startsWith("brand"));
        assertEquals(1, files.length);
        // Reading back "img/logo.png" as the content confirms that the one prefixed file is that
        // entry.
        assertEquals("img/logo.png", IOUtils.readStreamToString(new java.io.FileInputStream(files[0])));
    }
}
