package com.solsarel.hysmartplus.activity;

/**
 * 轮播图 / 活动详情：与资讯详情同一页面（读 "newModle" 里的 HomeImgDetail 或 NewsListModel）。
 */
public class HomeScrollDetailsActivity extends NewsDetailsActivity {
}
