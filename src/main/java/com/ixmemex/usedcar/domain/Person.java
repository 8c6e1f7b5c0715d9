package com.ixmemex.usedcar.domain;

/**
 * 人员（仅作字段类型声明）
 */
public class Person {
}
