/*
 * One page of information items: r holds the items, and c is a separately supplied total count.
 */
package com.talvebex.entity;

import java.util.List;

// 信息列表
public class InformationListEntity {
    private List<InformationEntity> r;// 数据集合
    private int c;// 总条数

    public List<InformationEntity> getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    /**
     * Every item field is a read-only string except pic, the only one with a setter, so a caller
     * can assign or replace its path after the item is built.
     */
    public class InformationEntity {
        private String id;
        private String ty;
        private String tt;
        private String cl;
        private String kd;

        private String pic;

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

        public String getPic() {
            return pic;
        }

        public void setPic(String path) {
            this.pic = path;
        }
    }
}
