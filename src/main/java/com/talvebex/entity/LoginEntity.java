package com.talvebex.entity;

/**
 * Login result. status and message are inherited from BaseResEntity.
 */
public class LoginEntity extends BaseResEntity {

    public String token;// 登录凭证
    public long expire;// 过期时间，时间戳
    public String user_id;// 用户ID
    public String user_mobile;// 用户手机号
    public String user_name;// 用户姓名
    public String user_level;// 用户等级
}
