/*
 * Describes one download as passed between the download service and its clients over binder. state
 * holds one of the codes in the class comment; the mark and update methods set it, and
 * getStatusText() turns it into text. The fields travel in a fixed parcel order, and the names of
 * the side files are made by adding suffixes to path.
 */
package com.callenia.xmr.font.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.util.AppUtils;

import java.io.Serializable;

/**
 * One download as the service and its clients share it. States: 0 idle, 1 queued, 2 started,
 * 3 connected or receiving, 4 finished, 5 stopped, 6 failed.
 */
public class DownloadEntry implements Parcelable {
    public int taskId;
    public int state;
    public String url;
    public String path;
    public long totalSize;
    public long downloadedSize;
    /**
     * Any Serializable, parcelled with writeSerializable; FontItem stores the font's display name
     * here.
     */
    public Serializable info;

    public DownloadEntry() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one without the
     * other shifts every field after it.
     */
    private DownloadEntry(Parcel in) {
        taskId = in.readInt();
        state = in.readInt();
        url = in.readString();
        path = in.readString();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        info = in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(taskId);
        out.writeInt(state);
        out.writeString(url);
        out.writeString(path);
        out.writeLong(totalSize);
        out.writeLong(downloadedSize);
        out.writeSerializable(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }

        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };

    /** The partial file; it must not end in .apk, or the local scan would list it. */
    public String getTempFilename() {
        return path + ".tmp";
    }

    public String getSizeRecordFile() {
        return path + ".size";
    }

    public String getInfoFile() {
        return path + ".info";
    }

    public boolean isSameAs(DownloadEntry other) {
        // Two entries match only when url and path are both non-null and equal; an entry with a
        // null url or path matches nothing, not even itself.
        return other != null && url != null && url.equals(other.url) && path != null && path.equals(other.path);
    }

    public int getProgress() {
        // Whole percent, computed in long so large files do not overflow: 512 of 2048 bytes gives
        // 25. An unknown total of 0 gives 0.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
    }

    public String getStatusText(Context context) {
        switch (state) {
            case 1:
                return context.getString(R.string.download_state_queued);
            case 2:
                return context.getString(R.string.download_state_connecting);
            case 3:
                return context.getString(R.string.download_state_downloading, getProgress());
            case 4:
                return context.getString(R.string.download_state_finished);
            case 5:
                return context.getString(R.string.download_state_stopped);
            case 6:
                return context.getString(R.string.download_state_failed);
            default:
                return "";
        }
    }

    public CharSequence getExtraInfo() {
        return AppUtils.formatSize(downloadedSize) + "/" + AppUtils.formatSize(totalSize);
    }

    public void updateProgress(long current, long total) {
        // Any progress report also moves the state to 3.
        state = 3;
        downloadedSize = current;
        totalSize = total;
    }

    public void markStarted() {
        state = 2;
    }

    public void markConnected() {
        state = 3;
    }

    public void markStopped() {
        state = 5;
    }

    /** Result 0 finishes, 2 (cancelled by the user) stops, anything else fails. */
    public void markFinished(int code) {
        // For example, code 0 gives state 4, code 2 gives 5, and code 1 or -1 gives 6.
        state = code == 0 ? 4 : code == 2 ? 5 : 6;
    }

    public void reset() {
        // totalSize is kept, so the size stays known when the download restarts.
        state = 0;
        downloadedSize = 0;
    }
}
