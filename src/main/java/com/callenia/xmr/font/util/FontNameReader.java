/*
 * Reads the localized name strings from a TrueType file's name table and returns the font family
 * name from them. load clears earlier results and calls parseTables, which walks the table
 * directory and groups consecutive name records by platform, encoding and language into NameRecord
 * objects. getFamilyName then asks findBestNameRecord for one group and returns that group's
 * familyNameId string. load must run before getFamilyName, and a file that is not sfnt version 1.0
 * leaves the list empty.
 */
package com.callenia.xmr.font.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;

public class FontNameReader {

    private static class TableRecord {
        String tag;

        int checksum;

        int offset;

        int length;
    }

    private static class NameTableHeader {
        int format;

        int count;

        int stringOffset;
    }

    private static class NameRecord {
        int platformId;

        int encodingId;

        int languageId;

        SparseArray<NameString> names = new SparseArray<FontNameReader.NameString>();
    }

    /**
     * Name id 1 is the font family name in the OpenType name table. The field is static and
     * mutable, so changing it affects every reader.
     */
    public static int familyNameId = 1;

    private static class NameString {
        int id;

        String value;
    }

    private static class CmapRecord {
        int platformId;

        int encodingId;

        int offset;
    }

    private ArrayList<NameRecord> records = new ArrayList<FontNameReader.NameRecord>();

    private void parseTables(RandomAccessFile file) throws IOException {

        // sfnt version
        short head1 = file.readShort();
        // The two shorts together form the 32-bit sfnt version. Only 0x00010000 (TrueType
        // outlines) passes, so a CFF-based OTTO font yields no names.
        short head2 = file.readShort();
        short nr = file.readShort();

        if (head1 != 1 || head2 != 0) {
            // only sfnt version 1.0 is supported
            return;
        }

        // begin reading table records at offset 12
        file.seek(12);
        byte[] tag = new byte[4];
        TableRecord nameTableRecord = null;
        TableRecord cmapTableRecord = null;

        // Each table record is 16 bytes: a 4-byte tag, then checksum, offset and length. The loop
        // stops as soon as both name and cmap have been found.
        for (int i = 0; i < nr; i++) {
            file.read(tag);

            TableRecord t = new TableRecord();
            t.tag = new String(tag);
            t.checksum = file.readInt();
            t.offset = file.readInt();
            t.length = file.readInt();

            if ("name".equalsIgnoreCase(t.tag)) {
                nameTableRecord = t;
            } else if ("cmap".equalsIgnoreCase(t.tag)) {
                cmapTableRecord = t;
            }

            if (nameTableRecord != null && cmapTableRecord != null) {
                break;
            }

            if (t.tag == null || t.tag.length() == 0) {
                break;
            }
        }

        // parse name table
        if (nameTableRecord != null) {
            file.seek(nameTableRecord.offset);
            NameTableHeader nth = new NameTableHeader();
            nth.format = file.readShort();
            nth.count = file.readShort();
            nth.stringOffset = file.readShort();

            NameRecord r = null;
            for (int i = 0; i < nth.count; i++) {
                short platformId = file.readShort();
                short encodingId = file.readShort();
                short languageId = file.readShort();

                // The spec sorts name records by platform, encoding and language, so consecutive
                // records with the same triple share one NameRecord. A triple that reappears later
                // would start a second group.
                if (r == null || 
                        !(r.platformId == platformId &&
                        r.encodingId == encodingId && r.languageId == languageId)) {

                    // begin a new name string list
                    r = new NameRecord();
                    r.platformId = platformId;
                    r.encodingId = encodingId;
                    r.languageId = languageId;
                    records.add(r);
                }

                NameString s = new NameString();
                s.id = file.readShort();
                r.names.put(s.id, s);

                // length in byte (short), offset to string in bytes from
                // nameTableRecord.offset + nth.stringOffset
                int slen = file.readUnsignedShort();
                int soffset = file.readUnsignedShort();

                // remember current position
                long pos = file.getFilePointer();

                // read string from stringOffsets
                byte[] content = new byte[slen];
                // String offsets are relative to the storage area, which starts at the table
                // offset plus stringOffset. For a table at 1000 with stringOffset 78 and a record
                // offset of 20, the bytes are read from 1098.
                file.seek(nameTableRecord.offset + soffset + nth.stringOffset);
                file.read(content);

                // pick the charset by platform and encoding
                String enc = "ISO-8859-1";
                // Unicode-platform and Windows Unicode BMP strings are big-endian UTF-16, which
                // Java's "UTF-16" assumes without a BOM.
                if (r.platformId == 0 || r.platformId == 3 && r.encodingId == 1) {
                    enc = "UTF-16";
                } else if (r.platformId == 2) {
                    if (r.encodingId == 0) {
                        enc = "US-ASCII";
                    } else if (r.encodingId == 1) {
                        enc = "ISO-10646-1";
                    }
                }

                s.value = new String(content, enc);

                // restore old position
                file.seek(pos);

            }
        }

        // parse cmap table
        if (cmapTableRecord != null) {
            file.seek(cmapTableRecord.offset);
            file.readShort();
            short numTables = file.readShort();
            CmapRecord[] records = new CmapRecord[numTables];

            for (int i = 0; i < numTables; i++) {
                CmapRecord r = new CmapRecord();
                r.platformId = file.readShort();
                r.encodingId = file.readShort();
                r.offset = file.readInt();
                records[i] = r;
            }
        }
    }

    public String getFamilyName() {
        // Only the chosen group is consulted. If it lacks the family name id, or that value is
        // empty, null is returned without trying other groups.
        NameRecord r = findBestNameRecord();
        if (r != null) {
            NameString s = r.names.get(familyNameId);
            if (s != null && !TextUtils.isEmpty(s.value)) {
                return s.value;
            }
        }
        return null;
    }

    public NameRecord findBestNameRecord() {
        for (NameRecord r: records) {
            if (r.platformId == 3) {
                // 1033 and 2052 are the Windows language ids for en-US and zh-CN, and each matches
                // only when the default locale equals that locale exactly. Under en_GB neither
                // applies, and the first group in file order is returned.
                if (r.languageId == 1033 &&
                        Locale.getDefault().equals(Locale.US)) {
                    // en_US
                    return r;
                }
                if (r.languageId == 2052 &&
                        Locale.getDefault().equals(Locale.CHINA)) {
                    // zh_CN
                    return r;
                }
            }
        }
        // The result is null when nothing was parsed, for example before load or for an
        // unsupported file.
        return records.size() > 0 ? records.get(0) : null;
    }

    public void load(String filePath) throws IOException {
        records.clear();
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            parseTables(file);
        } finally {
            try {
                // If opening the file throws, file is still null, so close throws a
                // NullPointerException that is swallowed here. The IOException from opening then
                // reaches the caller.
                file.close();
            } catch (Exception ignored) {
            }
        }
    }
}
