package com.talvebex.entity;

import java.util.List;

public class PictrueListEntity {

    public List<PictrueEntity> r;// 数据集合
    public int c;// 总条数

    /**
     * Public fields with no getters, so callers read them directly and can overwrite them.
     */
    public class PictrueEntity {
        public String id;// 图片id
        public String tt1;//  图片所属图集标题
        public String tt2;// 图片所属图集ID
        public String plk;// 图片数据
        public String tt;// 图片标题
        public String lk;// 图片地址

    }
}
