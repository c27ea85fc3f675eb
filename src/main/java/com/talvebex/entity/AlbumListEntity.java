/*
 * One page of album results: r holds the albums, and c is a separately supplied total that is not
 * derived from r's size.
 */
package com.talvebex.entity;

import java.util.List;

// 图库列表
public class AlbumListEntity {

    private List<AlbumEntity> r;// 数据集合
    private int c;// 总条数

    public List<AlbumEntity> getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing AlbumListEntity; all four
     * values, count included, stay plain strings.
     */
    public class AlbumEntity {
        private String tn;// 图集数量
        private String cv;// 缺省图
        private String id;// 图集id
        private String tt;// 图集标题

        public String getId() {
            return id;
        }

        public String getTt() {
            return tt;
        }

        public String getCv() {
            return cv;
        }

        public String getTn() {
            return tn;
        }
    }
}
