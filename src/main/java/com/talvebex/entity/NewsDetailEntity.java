/*
 * Read-only news detail whose title, date and content strings each have a getter.
 */
package com.talvebex.entity;

// 新闻详情
public class NewsDetailEntity {

    private String tt;// 标题
    private String dt;// 日期
    private String ct;// 内容

    public String getTt() {
        return tt;
    }

    public String getDt() {
        return dt;
    }

    public String getCt() {
        return ct;
    }
}
