/*
 * Holds one day's booking counters as a concurrent map from Long keys to BookScheduleJobInfoBean,
 * fixed to one day value. It can zero all of them at once while keeping every entry.
 */
package com.obbedex.housekeeping.center.modules.serviceOrder.bean;

import com.google.common.collect.Maps;

import java.util.Map;

public class DayScheduleJobInfoBean {

    private final Long dayTime;
    private Map<Long,BookScheduleJobInfoBean> scheduleMap;

    public DayScheduleJobInfoBean(Long dayTime) {
        this.dayTime = dayTime;
        scheduleMap = Maps.newConcurrentMap();
    }
    
    /**
     * Resets each bean in place rather than clearing the map, so entries and their configs remain.
     * The null check covers a map set to null through setScheduleMap.
     */
    public void resetJobInfo(){
        if(scheduleMap==null)return;
        for (Map.Entry<Long,BookScheduleJobInfoBean>entry:scheduleMap.entrySet()){
            entry.getValue().resetJobInfo();
        }
    }

    public Long getDayTime() {
        return dayTime;
    }

    public Map<Long, BookScheduleJobInfoBean> getScheduleMap() {
        return scheduleMap;
    }

    /**
     * Swaps the whole day's set of beans; the replacement map need not be concurrent.
     */
    public void setScheduleMap(Map<Long, BookScheduleJobInfoBean> scheduleMap) {
        this.scheduleMap = scheduleMap;
    }
}
