// Stand-in for the Baidu Mobile Stats SDK (com.baidu.mobstat), which cannot be had here: it sends
// usage statistics to Baidu. Only the members the project calls; it only logs, in-process.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
