package com.talvebex.entity;

// 登录后处理后的用户数据
public class UserInfoEntity extends BaseResEntity {

    /**
     * user_id and user_level appear both here and inside user_info. Nothing here keeps the two
     * copies in sync.
     */
    public UserInfo user_info; // 用户信息
    public String token;// 登录凭证
    public long expire;// 过期时间，时间戳
    public String user_id;// 用户ID
    public String user_level;// 用户等级

    public class UserInfo {

        public String user_mobile;// 用户手机号
        public String user_id;// 用户ID
        public String user_name;// 用户姓名
        public String user_level;// 用户等级
        public String user_invitecode;// 用户邀请码
        public String user_status;// 用户审核状态：pending(待审核,审核中) ,passed(已通过，审核通过) ,default(默认，没有资料或审核，就此状态)
        public String headimgurl;// 用户头像
        public String nickname;// 用户昵称
    }
}
