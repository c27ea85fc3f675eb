/*
 * Plain holder for one entry: a display name, the link it opens and its icon address, each with a
 * getter and a setter that do no checks.
 */
package com.talvebex.entity;

// 功能入口
public class FunctionEntity {

    private String functionName;// 名称
    private String url;// 链接地址
    private String imageUrl;// 图标地址

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
