package com.solsarel.aj.utils;

/**
 * 请求方式, x.http().request 使用.
 */
public enum MyHttpMethod {
    GET, POST
}
