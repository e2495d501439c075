/*
 * Plain data holder for a share target: a title and a logo resource int, plus an optional news id
 * and creation time set by the four-argument constructor; callers assign the remaining fields.
 */
package com.pelderix.roadnews.model;

public class ShareItem {
    public String title;
    public int logo;
    public String activityName;
    public String packageName;
    public String newsid; // 分享的新闻id
    public String createdAt;
  

    public ShareItem(String title, int logo) {
   
        this.title = title;
        this.logo = logo;
    }
    public ShareItem(String title, int logo,String newsid,String createdAt) {
   
        this.title = title;
        this.logo = logo;
        this.newsid=newsid;
        this.createdAt = createdAt;
    }
}
