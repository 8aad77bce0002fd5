/*
 * Defines a byte-stream channel: init with an Android Context, connect, then write, poll the
 * available bytes, read or clear buffered input, and finally disconnect or destroy.
 */
package com.mf.mpos.message.comm;

import android.content.Context;

/**
 * 基本消息类型，配置与通道连接，对单个通道的创建，连接管理
 */

public interface CommChannel {

    public void init(Context context);

    // 销毁通道类
    public void destroy();

    // 是否已经连接通道
    public boolean isConnected();

    // 关键的方法，连接通道
    public boolean connect(String dev);

    // 断开通道连接
    public void disconnect();

    // 写通道数据
    public int write(byte[] b, int off, int len);

    // 通道的可接收数据量
    public int available();

    // 清空缓冲区数据
    public void clearBuffer();

    // 读取通道数据
    public int read(byte[] b, int off, int len);

}
