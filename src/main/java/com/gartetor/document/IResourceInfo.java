package com.gartetor.document;

/** 内容中心列表中的一项: 栏目 (RssCataInfo), 频道 (RssChannelInfo) 或应用 (WebAppInfo) */
public interface IResourceInfo {
}
