/*
 * Holds one media entry as plain fields with getters and setters. AlbumActivity keeps its cover,
 * download and selection state on the entry itself, so every list holding the same object sees
 * each change. A new entry starts outside select mode, with no cover and no download.
 */
package cn.syvilix.sport.dv.bean;

/**
 * One file on the camera or in the phone's download folder, with its cached cover, its download
 * progress and its selection state in the album lists.
 */
public class MediaInfo
{
    /**
     * Selection states: not in select mode, selected, in select mode but not selected.
     */
    public static final int EDIT_MODE_UN = 0;
    public static final int EDIT_MODE_SEL = 1;
    public static final int EDIT_MODE_SEL_UN = 2;

    /**
     * NO puts an entry in the cover-fetch queue when a list loads, and DOWNLOADED is set once its
     * cover file arrives.
     */
    public enum CoverPicState
    {
        NO, DOWNLOADED
    }

    /**
     * A selected file moves from NO to DOWNLOADING while it is fetched, then to DOWNLOADED, and a
     * new download run sets it back to NO.
     */
    public enum FileDownloadState
    {
        NO, DOWNLOADING, DOWNLOADED
    }

    String name;
    /**
     * The file's path on the camera, e.g. "/SD/Photo/X.JPG".
     */
    String path;
    String format;
    String resolution;
    String fps;
    /**
     * Seconds as a decimal string; null when the camera gives none.
     */
    String duration;
    /**
     * Same unit as currentDownloadSize, which is set to this value when a download completes.
     */
    long size;
    String attr;
    String time;
    /**
     * Local file the cover is saved to; the cover fetch writes here for any name not ending in
     * ".JPG".
     */
    String coverPath;
    /**
     * Target of the full download; an existing file at this path is deleted before each download.
     */
    String localFilePath;
    /**
     * Used as the cover-fetch target only for names ending in ".JPG".
     */
    String JPGPath;
    /**
     * Reset to 0 when a download run starts and set to size when the download completes.
     */
    long currentDownloadSize;
    /**
     * Holds one of the EDIT_MODE_ constants as a plain int, so other values are not rejected.
     */
    int editState = EDIT_MODE_UN;
    CoverPicState mCoverPicState = CoverPicState.NO;
    FileDownloadState fileDownloadState = FileDownloadState.NO;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }

    public void setFps(String fps)
    {
        this.fps = fps;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setAttr(String attr)
    {
        this.attr = attr;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getCoverPath()
    {
        return coverPath;
    }

    public void setCoverPath(String coverPath)
    {
        this.coverPath = coverPath;
    }

    public String getLocalFilePath()
    {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath)
    {
        this.localFilePath = localFilePath;
    }

    public String getJPGPath()
    {
        return JPGPath;
    }

    public void setJPGPath(String JPGPath)
    {
        this.JPGPath = JPGPath;
    }

    public long getCurrentDownloadSize()
    {
        return currentDownloadSize;
    }

    public void setCurrentDownloadSize(long currentDownloadSize)
    {
        this.currentDownloadSize = currentDownloadSize;
    }

    public int getEditState()
    {
        return editState;
    }

    public void setEditState(int editState)
    {
        this.editState = editState;
    }

    public CoverPicState getmCoverPicState()
    {
        return mCoverPicState;
    }

    public void setmCoverPicState(CoverPicState mCoverPicState)
    {
        this.mCoverPicState = mCoverPicState;
    }

    public FileDownloadState getFileDownloadState()
    {
        return fileDownloadState;
    }

    public void setFileDownloadState(FileDownloadState fileDownloadState)
    {
        this.fileDownloadState = fileDownloadState;
    }
}
