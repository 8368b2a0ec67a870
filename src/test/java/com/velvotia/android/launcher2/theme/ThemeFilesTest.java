package com.velvotia.android.launcher2.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThemeFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void unzipsAThemeInsideItsFolderOnly() throws Exception {
        File base = folder.getRoot();
        File theme = new File(base, "sample.theme");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(theme))) {
            put(zip, "description.xml", "<theme><item key=\"author\" value=\"me\"/></theme>");
            put(zip, "res/preview01.jpg", "jpg");
            put(zip, "../outside.txt", "no");
        }
        File dst = new File(base, "using_theme_files");

        assertTrue(ThemeFiles.unzip(theme, dst));

        assertTrue(new String(Files.readAllBytes(new File(dst, "description.xml").toPath()),
                StandardCharsets.UTF_8).contains("author"));
        assertEquals(3, new File(dst, "res/preview01.jpg").length());
        assertFalse(new File(base, "outside.txt").exists());
        assertFalse(ThemeFiles.unzip(new File(base, "missing.theme"), dst));
    }
}
