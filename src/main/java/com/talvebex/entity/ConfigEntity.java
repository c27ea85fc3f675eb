/*
 * Holds the app configuration and hands it out through getters. Most string getters pass the
 * stored value through DecryptUtil.my_decode on every call and cache nothing. Several then split
 * the decoded text on commas into arrays or lists. Grouped settings live in non-static inner
 * classes whose getters decode the same way. The two chat lookups walk cnf_value_10 and
 * cnf_value_11, so those lists must be set before either lookup is called.
 */
package com.talvebex.entity;

import com.talvebex.utils.DecryptUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 内容统一处理
public class ConfigEntity {

    /**
     * Each value in the note is a distinct bit, so a sum such as 5 = 1 + 4 selects exactly the
     * detail template and the large-image list.
     */
    private int cnf_value_0;// 1详情模板，2列表自适应，4列表大图，8列表右文字，16列表右图，32列表新闻，64视频，128列表新闻缩略图，256直播；相加
    private String cnf_value_1;// 应用名称
    private String cnf_value_2;// 服务器地址
    /**
     * Same additive bit scheme: 6 = 2 + 4 means column display plus hot news.
     */
    private int cnf_value_3;// 内容显示配置：1页首固顶，2栏目显示，4热点新闻，8七星连环，16专题列表，32专题详情；相加
    private String cnf_value_4;// 互动分享，标题，图标，分享链接
    private Cnf_value_5 cnf_value_5;// 快采配置
    private String cnf_value_6;// 网站风格
    private List<Cnf_value_7> cnf_value_7;// 直播频道名称
    private List<Cnf_value_15> cnf_value_15;// 广播频道名称
    private List<liveList> liveList; // 直播
    private Cnf_value_8 cnf_value_8;// 天气配置
    private String cnf_value_9;// 聊天室参数
    private List<Cnf_value_10> cnf_value_10;// 聊天发布配置
    private List<Cnf_value_11> cnf_value_11;// 聊天房间规则
    private String cnf_value_12; // 无锁直播配置
    private List<Cnf_value_13> cnf_value_13; // 功能显示配置
    private String cnf_value_14;// 邀请安装
    private String cnf_cconfig;// 日志
    private String cnf_value_other;// 栏目跳转链接

    /**
     * The pipe is escaped because String.split takes a regex; a bare "|" would split between every
     * character.
     */
    public static String VERTICAL = "\\|";// 竖线
    public static final String COMMA = ",";// 逗号


    public int getCnf_value_0() {
        return cnf_value_0;
    }

    public void setCnf_value_0(int cnf_value_0) {
        this.cnf_value_0 = cnf_value_0;
    }

    public String getCnf_value_1() {
        return DecryptUtil.my_decode(cnf_value_1);
    }

    public String getCnf_value_2() {
        return DecryptUtil.my_decode(cnf_value_2);
    }

    public int getCnf_value_3() {
        return cnf_value_3;
    }

    public String getCnf_value_4() {
        // Returns the text before the first comma; decoded text with no comma comes back whole.
        String str = DecryptUtil.my_decode(cnf_value_4);
        return str.split(COMMA)[0];
    }

    public String getCnf_value_4_url() {
        String str = DecryptUtil.my_decode(cnf_value_4);
        // The decoded text needs at least one comma, otherwise index 1 throws
        // ArrayIndexOutOfBoundsException.
        return str.split(COMMA)[1];
    }

    public Cnf_value_5 getCnf_value_5() {
        return cnf_value_5;
    }

    public String getCnf_value_6() {
        return DecryptUtil.my_decode(cnf_value_6);
    }

    public List<Cnf_value_7> getCnf_value_7() {
        return cnf_value_7;
    }

    public List<Cnf_value_15> getCnf_value_15() {
        return cnf_value_15;
    }

    public List<liveList> getLiveList() {
        return liveList;
    }

    public Cnf_value_8 getCnf_value_8() {
        return cnf_value_8;
    }

    public String getCnf_value_9() {
        return DecryptUtil.my_decode(cnf_value_9);
    }

    public List<Cnf_value_10> getCnf_value_10() {
        return cnf_value_10;
    }

    public List<Cnf_value_11> getCnf_value_11() {
        return cnf_value_11;
    }

    public String[] getCnf_value_12() {
        String str = DecryptUtil.my_decode(cnf_value_12);
        // A plain split drops trailing empty fields, so "a,b,," gives two elements, not four.
        return str.split(COMMA);
    }

    public List<Cnf_value_13> getCnf_value_13() {
        return cnf_value_13;
    }

    // 获取聊天发布颜色
    public String getValue_10_color(String str) {
        // Checks entries in list order and returns the decoded v101 of the first entry whose
        // decoded v102 list has an element equal to str; every check decodes v102 again.
        for (Cnf_value_10 item_10 : cnf_value_10) {
            if (item_10.getV102().contains(str)) {
                return item_10.getV101();
            }
        }
        // Fallback color when no entry lists str, which includes an empty cnf_value_10.
        return "#7b7b7b";
    }

    // 获取聊天接入方式
    public String getValue_10_text(String str) {
        // Same first-match search over cnf_value_11, returning the decoded v111. Matching is exact
        // per comma-separated element, so "ab" does not match "a,b".
        for (Cnf_value_11 item_11 : cnf_value_11) {
            if (item_11.getV112().contains(str)) {
                return item_11.getV111();
            }
        }
        // An empty string, not null, means no match.
        return "";
    }

    /**
     * str must be non-null because trim runs first; "" returns "0", and " 7 " returns "7".
     */
    public String getValue_num(String str) {
        String value = null;
        String s1 = str.trim();
        if (str.isEmpty()) {
            value = "0";
        } else {
            value = s1;
        }

        return value;
    }

    public String getCnf_value_14() {
        return DecryptUtil.my_decode(cnf_value_14);
    }

    public String getCnf_cconfig() {
        return DecryptUtil.my_decode(cnf_cconfig);
    }

    public String[] getCnf_value_other() {
        String str = DecryptUtil.my_decode(cnf_value_other);
        // Same comma split as getCnf_value_12, so trailing empty entries are dropped.
        return str.split(COMMA);
    }

    /**
     * Same shape as Cnf_value_7 and Cnf_value_15: v71 is returned raw, while v72 and v73 are
     * decoded.
     */
    public class liveList { // 自定义直播频道配置
        private String v71;
        private String v72;
        private String v73;

        public String getV71() {
            return v71;
        }

        public String getV72() {
            return DecryptUtil.my_decode(v72);
        }

        public String getV73() {
            return DecryptUtil.my_decode(v73);
        }
    }

    public class Cnf_value_15 { // 广播频道配置
        private String v71;
        private String v72;
        private String v73;

        public String getV71() {
            return v71;
        }

        public String getV72() {
            return DecryptUtil.my_decode(v72);
        }

        public String getV73() {
            return DecryptUtil.my_decode(v73);
        }
    }

    public class Cnf_value_7 { // 自定义直播频道配置
        private String v71;
        private String v72;
        private String v73;

        public String getV71() {
            return v71;
        }

        public String getV72() {
            return DecryptUtil.my_decode(v72);
        }

        public String getV73() {
            return DecryptUtil.my_decode(v73);
        }
    }

    public class Cnf_value_5 { // 采集配置
        private String v51;
        private String v52;
        private String v53;

        public String getV51() {
            return DecryptUtil.my_decode(v51);
        }

        public String getV52() {
            return DecryptUtil.my_decode(v52);
        }

        public String getV53() {
            return DecryptUtil.my_decode(v53);
        }
    }


    public class Cnf_value_8 { //天气配置
        private String v80;
        private String v81;
        private String v82;
        private String v83;
        private String v84;

        /**
         * Gives one element per comma-separated part; text with no comma gives a one-element
         * array.
         */
        public String[] getV80() {//城市名，英文名，区域
            String str = DecryptUtil.my_decode(v80);
            return str.split(COMMA);
        }

        public String getV81() {
            return DecryptUtil.my_decode(v81);
        }

        public String getV82() {
            return DecryptUtil.my_decode(v82);
        }

        public String getV83() {
            return DecryptUtil.my_decode(v83);

        }

        public String getV84() {
            return DecryptUtil.my_decode(v84);
        }
    }

    public class Cnf_value_10 { // 聊天配置，类型：发布颜色
        private String v101;
        private String v102;

        public String getV101() {
            return DecryptUtil.my_decode(v101);
        }

        /**
         * Arrays.asList returns a fixed-size list backed by the split array, so add or remove on
         * the result throws UnsupportedOperationException.
         */
        public List<String> getV102() {
            String str = DecryptUtil.my_decode(v102);
            return Arrays.asList(str.split(COMMA));
        }
    }

    public class Cnf_value_11 { // 聊天配置，类型：接入方式
        private String v111;
        private String v112;

        public String getV111() {
            return DecryptUtil.my_decode(v111);
        }

        public List<String> getV112() {
            String str = DecryptUtil.my_decode(v112);
            return Arrays.asList(str.split(COMMA));
        }

    }

    public class Cnf_value_13 {

        /**
         * Non-static, so instances have to be created from within a Cnf_value_13, as getV132 does.
         */
        public class KeyValue {
            public String key;
            public String value;
        }

        private String v131;
        private String v132;
        private String v133;

        public String getV131() {
            return DecryptUtil.my_decode(v131);
        }

        public List<KeyValue> getV132() {
            String str = DecryptUtil.my_decode(v132);
            String[] value = str.split(COMMA);
            List<KeyValue> result = new ArrayList<KeyValue>();
            // Each comma-separated piece must contain a pipe: "a|1,b|2" gives keys a and b with
            // values 1 and 2. A piece without a pipe throws at keyValues[1], and text after a
            // second pipe is dropped.
            for (int i = 0; i < value.length; i++) {
                KeyValue keyValue = new KeyValue();
                String[] keyValues = value[i].split(VERTICAL);
                keyValue.key = keyValues[0];
                keyValue.value = keyValues[1];
                result.add(keyValue);
            }
            return result;
        }

        public String[] getV133() {
            String str = DecryptUtil.my_decode(v133);
            // Limit -1 keeps trailing empty fields, so "a,b,," gives four elements, where
            // getCnf_value_12 would give two.
            return str.split(COMMA, -1);
        }
    }
}
