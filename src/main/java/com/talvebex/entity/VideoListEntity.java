/*
 * One page of videos: r holds the items, and c is a separately supplied total count.
 */
package com.talvebex.entity;

import java.util.List;

// 视频列表
public class VideoListEntity {

    private List<VideoEntity> r;// 数据集合
    private int c;// 总条数

    public List<VideoEntity> getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    /**
     * Non-static inner item that exposes id, title and cv as raw strings.
     */
    public class VideoEntity {
        private String id;
        private String tt;
        private String cv;

        public String getId() {
            return id;
        }

        public String getTt() {
            return tt;
        }

        public String getCv() {
            return cv;
        }
    }
}
