/*
 * Holds one cloud item's data for display and download; it exposes only getters.
 */
package com.gartetor.cloud;

/** 网盘中的一项: 网盘 (disk), 文件夹 (directory) 或文件; size 是显示的大小, suffix 如 ".epub", url 是下载地址 */
public class CloudFile {
    /**
     * CloudFileDownload uses this as both the book's ssid and the download task id.
     */
    private String id;
    private String name;
    private String description;
    private String cover;
    private String md5;
    private String size;
    private String owner;
    /**
     * Mapped to the book type through Book.getBookType.
     */
    private String suffix;
    private String url;
    private boolean directory;
    private boolean disk;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isDisk() {
        return disk;
    }
}
