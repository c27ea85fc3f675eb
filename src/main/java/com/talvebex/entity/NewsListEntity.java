/*
 * One page of news results: r holds the items, and c is a separately supplied total count. All
 * values are read-only through getters.
 */
package com.talvebex.entity;

import java.util.List;

public class NewsListEntity {

    private List<NewsEntity> r;// 数据集合
    private int c;// 总条数

    public List<NewsEntity> getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    /**
     * Every value, the date included, stays a raw string, and nothing here parses or converts it.
     */
    public class NewsEntity {
        private String id;// 新闻id
        private String ty;// 新闻类别
        private String tt;// 新闻标题
        private String cl;// 新闻发表日期
        private String kd;// 新闻旧版详情内容，如果有是旧版

        public String getId() {
            return id;
        }

        public String getTy() {
            return ty;
        }

        public String getTt() {
            return tt;
        }

        public String getCl() {
            return cl;
        }

        public String getKd() {
            return kd;
        }
    }
}
