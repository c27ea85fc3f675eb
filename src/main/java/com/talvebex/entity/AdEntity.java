/*
 * Read-only ad record that exposes its link type, link, title, ad ID, cache value and display flag
 * through getters.
 */
package com.talvebex.entity;

public class AdEntity {

    private int ty;// 链接类型
    private String lk;// 链接地址
    private String tt;// 标题
    private String bg;// 广告ID
    private String cl;// 缓存时间
    private int tg;// 控制显示不显示

    public int getTy() {
        return ty;
    }

    public String getLk() {
        return lk;
    }

    public String getTt() {
        return tt;
    }

    public String getBg() {
        return bg;
    }

    public String getCl() {
        return cl;
    }

    /**
     * True only when tg is 0, which is also tg's value if it is never assigned.
     */
    public boolean isTg() {
        return tg == 0 ? true : false;
    }
}
