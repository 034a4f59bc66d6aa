package com.qihoo.sdkplugging.host;

/**
 * 主程序对插件调用回调，插件调用主程序接口。
 */
public interface HostCallback
{
    /**
     * 对外的rpc 插件接口
     * @param pluginId 插件id
     * @param commandId 命令id
     * @param reqObj 命令数据。
     * @return 对commandId 命令返回的处理数据。
     */
    Object doHostCallback(Integer pluginId, Integer commandId, Object reqObj);
}
