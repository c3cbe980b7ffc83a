package com.callenia.xmr.font.entry;

import android.content.Context;
import android.os.Parcel;

import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.service.DownloadEntry;

import java.io.File;

/** A font of the online list, as the font server describes it. */
public class FontItem {
    public String displayName;
    public long size;
    public String url;
    public String apkMd5;
    public String listPreview;
    public String pagePreview;
    public String uploader;
    public int popularity;
    public long date;
    public int downloadCount;
    public String language;

    /**
     * The download of this font: into the local font folder, under the package's own file name, so
     * a finished download shows up in the local list; state 4 when that file is already there.
     */
    public DownloadEntry toDownloadEntry(Context context) {
        DownloadEntry entry = new DownloadEntry();
        entry.url = url;
        // The file name is the last path segment of the URL. For example, ".../fonts/abc" becomes
        // "abc.apk", and a URL that ends in "/" gives just ".apk".
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (!name.endsWith(".apk")) {
            name = name + ".apk";
        }
        entry.path = LocalFontCollector.getLocalFontDir(context) + name;
        entry.totalSize = size;
        entry.info = displayName;
        if (new File(entry.path).exists()) {
            entry.state = 4;
        }
        return entry;
    }

    /**
     * The fields must be written in exactly the order readFrom reads them, because a Parcel
     * carries no field names.
     */
    public void writeTo(Parcel parcel) {
        parcel.writeString(displayName);
        parcel.writeLong(size);
        parcel.writeString(url);
        parcel.writeString(apkMd5);
        parcel.writeString(listPreview);
        parcel.writeString(pagePreview);
        parcel.writeString(uploader);
        parcel.writeInt(popularity);
        parcel.writeLong(date);
        parcel.writeInt(downloadCount);
        parcel.writeString(language);
    }

    public void readFrom(Parcel parcel) {
        displayName = parcel.readString();
        size = parcel.readLong();
        url = parcel.readString();
        apkMd5 = parcel.readString();
        listPreview = parcel.readString();
        pagePreview = parcel.readString();
        uploader = parcel.readString();
        popularity = parcel.readInt();
        date = parcel.readLong();
        downloadCount = parcel.readInt();
        language = parcel.readString();
    }
}
