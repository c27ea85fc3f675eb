/*
 * Shared status flag and error message that response classes extend.
 */
package com.talvebex.entity;

public class BaseResEntity {

    public boolean status;// 状态
    public String message;// 错误返回消息

}
