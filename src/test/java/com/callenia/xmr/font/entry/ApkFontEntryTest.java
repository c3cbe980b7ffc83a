/*
 * Builds font packages in a temporary folder and checks how ApkFontEntry loads them. The label
 * comes from the package's xml displayname, or else from the font's family name, and the size is
 * the package's file length. The font is extracted to an en or a zh path according to its entry
 * name. FontNameReader is checked on a system font, on a non-font file read after a good one, and
 * on a hand-built font whose only name record uses the Unicode platform in UTF-16.
 */
package com.callenia.xmr.font.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callenia.xmr.font.util.FontNameReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A font package as the app finds it on storage: a zip with assets/fonts/*.ttf and assets/xml/*.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApkFontEntryTest {
    /**
     * A system DejaVu Sans file; these tests need it installed on the machine that runs them.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Zips the font bytes under fontEntry and, when xmlEntry is given, a font element whose
     * displayname attribute is displayName; the .apk suffix is only part of the name.
     */
    private File makePackage(String name, String fontEntry, String xmlEntry, String displayName) throws Exception {
        File apk = new File(tmp.getRoot(), name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(fontEntry));
            zip.write(Files.readAllBytes(Paths.get(FONT)));
            if (xmlEntry != null) {
                zip.putNextEntry(new ZipEntry(xmlEntry));
                zip.write(("<font displayname=\"" + displayName + "\"/>").getBytes(StandardCharsets.UTF_8));
            }
        }
        return apk;
    }

    @Test
    public void loadInfoReadsDisplayNameAndExtractsTheFont() throws Exception {
        File apk = makePackage("a", "assets/fonts/en.ttf", "assets/xml/en.xml", "圆体");
        ApkFontEntry entry = new ApkFontEntry(apk.getPath());
        assertTrue(entry.loadInfo());
        assertEquals("圆体", entry.label);
        assertEquals(apk.length(), entry.size);
        assertTrue(new File(entry.getEnPath()).length() > 0);
        // Only en.ttf was packed, so no zh file is extracted and the en path is the preferred one.
        assertFalse(new File(entry.getZhPath()).exists());
        assertEquals(entry.getEnPath(), entry.getPreferredPath());
    }

    @Test
    public void withoutXmlTheLabelIsTheFontsFamilyName() throws Exception {
        ApkFontEntry entry = new ApkFontEntry(makePackage("b", "assets/fonts/zh.ttf", null, null).getPath());
        assertTrue(entry.loadInfo());
        assertEquals("DejaVu Sans", entry.label);
        // With only zh.ttf packed, the zh path is the preferred one.
        assertEquals(entry.getZhPath(), entry.getPreferredPath());
    }

    @Test
    public void missingPackageIsNotLoaded() {
        // A path with no file behind it gives false rather than an exception.
        assertFalse(new ApkFontEntry(new File(tmp.getRoot(), "none.apk").getPath()).loadInfo());
    }

    @Test
    public void fontNameReaderKeepsNoNamesFromAFileThatIsNoFont() throws Exception {
        FontNameReader reader = new FontNameReader();
        reader.load(FONT);
        assertEquals("DejaVu Sans", reader.getFamilyName());
        File text = tmp.newFile("x.ttf");
        Files.write(text.toPath(), "not a font at all".getBytes(StandardCharsets.UTF_8));
        // The same reader is reused, so the null shows that the earlier family name is dropped,
        // not kept.
        reader.load(text.getPath());
        assertNull(reader.getFamilyName());
    }

    @Test
    public void aFamilyNameOfTheUnicodePlatformIsReadAsUtf16() throws Exception {
        byte[] name = "Ünïcode Sans".getBytes(StandardCharsets.UTF_16BE);
        // 46 bytes come before the string: 12 of sfnt header, 16 of one table record, 6 of
        // name-table header and 12 of one name record.
        ByteBuffer font = ByteBuffer.allocate(46 + name.length);
        // Version 0x00010000 and one table; position 12 skips the search fields, which stay zero.
        font.putInt(0x00010000).putShort((short) 1).position(12);
        // The table record holds the tag, checksum 0, offset 28 (12 + 16) and length 18 plus the
        // string.
        font.put("name".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(28).putInt(18 + name.length);
        // format, count, string offset; then platform 0 (Unicode), encoding 3, language 0, name 1 (family)
        font.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        // The name record holds platform, encoding, language, name id, string length and offset 0
        // into the string storage at 28 + 18 = 46.
        font.putShort((short) 0).putShort((short) 3).putShort((short) 0).putShort((short) 1).putShort((short) name.length).putShort((short) 0);
        font.put(name);
        File file = tmp.newFile("unicode.ttf");
        Files.write(file.toPath(), font.array());
        FontNameReader reader = new FontNameReader();
        reader.load(file.getPath());
        assertEquals("Ünïcode Sans", reader.getFamilyName());
    }
}
