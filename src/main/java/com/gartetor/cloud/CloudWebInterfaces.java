package com.gartetor.cloud;

/** 网盘服务器的地址 */
public class CloudWebInterfaces {
    private static final String HOST = "http://cloud.example/cloud/";
    /** 热门网盘 */
    public static final String HOT = HOST + "hot";
    /** 用户的网盘和文件, 加用户名 */
    public static final String MY = HOST + "my?user=";
    /** 网盘或文件夹中的各项, 加 id */
    public static final String LIST = HOST + "list?id=";
    /** 搜索, 加类型 (1 文件, 2 网盘), 再加 "&keyword=" */
    public static final String SEARCH = HOST + "search?type=";
    /** 删除文件, 加 id */
    public static final String DELETE = HOST + "delete?id=";
    /** 上传文件 (multipart POST), 加用户名 */
    public static final String UPLOAD = HOST + "upload?user=";
}
