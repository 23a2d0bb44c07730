/*
 * Keeps a device list together with a node count that is supplied separately. The device count is
 * derived from the list, is 0 when the list is null, and need not match the node count.
 */
package com.zendalix.ac.bean;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

//设备列表包装类
public class DevicesWrap {

    //设备列表
    private List<AG300Response.DeviceDetailInfo> deviceDetailInfoList;

    //节点数量
    private int nodesNum;

    public DevicesWrap(List<AG300Response.DeviceDetailInfo> deviceDetailInfoList, int nodesNum) {
        this.deviceDetailInfoList = deviceDetailInfoList;
        this.nodesNum = nodesNum;
    }

    public List<AG300Response.DeviceDetailInfo> getDevicesList() {
        return deviceDetailInfoList;
    }

    public int getDevicesNum() {
        return deviceDetailInfoList == null ? 0 : deviceDetailInfoList.size();
    }

    public int getNodesNum() {
        return nodesNum;
    }
}
