package com.melverel.box.base.json;

/**
 * FastJson 解析起标准接口
 * 仅为统一规范使用，用于继承
 */
public interface IFastJson {
}
