/*
 * Describes one configuration file entry, with the default flag stored as the string "1" or "0".
 */
package com.talvebex.entity;

// 配置文件里对应的文件配置项
public class CnfEntity {

    public String cnf_filename;// 文件名称
    public String cnf_name;// 说明
    public String cnf_tag;// tag
    private String cnf_default;// 是否是默认配置

    /**
     * Any other stored value, null included, reads as not default.
     */
    public boolean isDefault() {
        return "1".equals(cnf_default) ? true : false;
    }

    public void setCnf_default(boolean value) {
        this.cnf_default = value ? "1" : "0";
    }
}
