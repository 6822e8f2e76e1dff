package com.hikvision.mirror.bean;

/**
 * 数据模型的基类
 */
public class BaseModel {
}
