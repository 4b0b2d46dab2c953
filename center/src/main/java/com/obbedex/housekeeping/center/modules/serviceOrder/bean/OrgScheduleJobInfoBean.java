/*
 * Top of the schedule tree for one organisation, identified by org id and org type. It maps Long
 * keys to DayScheduleJobInfoBean, and each of those maps to BookScheduleJobInfoBean counters.
 * resetJobInfo cascades down this tree, zeroing every counter while leaving all map entries in
 * place.
 */
package com.obbedex.housekeeping.center.modules.serviceOrder.bean;

import com.google.common.collect.Maps;

import java.util.Map;

public class OrgScheduleJobInfoBean {
    private final Long orgId;
    private final Integer orgType;
    private Map<Long,DayScheduleJobInfoBean> scheduleMap;


    public OrgScheduleJobInfoBean(Long orgId, Integer orgType) {
        this.orgId = orgId;
        this.orgType = orgType;
        scheduleMap = Maps.newConcurrentMap();
    }

    /**
     * With the default concurrent map, iteration does not fail on concurrent puts, but entries
     * added while the loop runs may or may not be reset.
     */
    public void resetJobInfo(){
        if(scheduleMap==null)return;
        for (Map.Entry<Long, DayScheduleJobInfoBean>entry: scheduleMap.entrySet()){
            entry.getValue().resetJobInfo();
        }
    }
    

    public Long getOrgId() {
        return orgId;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public Map<Long, DayScheduleJobInfoBean> getScheduleMap() {
        return scheduleMap;
    }

    public void setScheduleMap(Map<Long, DayScheduleJobInfoBean> scheduleMap) {
        this.scheduleMap = scheduleMap;
    }
}
