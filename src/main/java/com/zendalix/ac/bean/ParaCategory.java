package com.zendalix.ac.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//数据类型标识
@Retention(RetentionPolicy.SOURCE)
public @interface ParaCategory {
}
