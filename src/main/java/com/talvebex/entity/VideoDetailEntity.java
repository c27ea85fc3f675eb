/*
 * Public mutable fields for one video; islive tells live apart from on-demand.
 */
package com.talvebex.entity;

public class VideoDetailEntity {

    public String tt;
    public String v;
    public String islive;// 是否是直播 1为直播，其他为点播
    public String cv;
}
