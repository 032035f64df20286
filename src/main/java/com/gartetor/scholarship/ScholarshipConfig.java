package com.gartetor.scholarship;

/** 学术搜索的配置: 频道值即其标签的位置 (图书 0 ... 论文 5) */
public class ScholarshipConfig {
	/** 图书, 章节, 期刊, 报纸, 视频, 论文 */
	public static int[] resourceChannelItem = { 0, 1, 2, 3, 4, 5 };
	public static int[] resourceChannelIndex = { 0, 1, 2, 3, 4, 5 };
	public static int resourceChannelCount = 6;
	public static boolean hasFilter = true;
	public static boolean isAddResourceToFavorite = true;
}
