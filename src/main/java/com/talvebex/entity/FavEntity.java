package com.talvebex.entity;

/**
 * Adds the favourite state to the common status and message fields.
 */
public class FavEntity extends BaseResEntity {

    public String pic_id;// 图集id
    public int fav_id;// 收藏的状态  1为收藏，0为取消收藏

}
