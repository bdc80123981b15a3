package com.calmenia.httplib.base;

import java.io.Serializable;

/**
 * 数据响应基类
 */
public class BaseDto implements Serializable {
}
