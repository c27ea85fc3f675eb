package com.talvebex.entity;

import java.util.List;

// 图库详情
public class AlbumDetailEntity {

    public String tt;// 标题
    public String ncv;// 缺省图
    public String ntt;// 标题
    public String nid;
    public List<Tp> tp;// 图片和图片src集合
    public String tn; // 图集size

    /**
     * Tp is a non-static inner class, so every Tp belongs to an enclosing AlbumDetailEntity.
     */
    public class Tp {
        public String pid;// 图片id
        public String plk;// 图片信息
    }
}
