/*
 * Groups worker order links into one view per worker and day for a booking schedule. toBookList
 * walks a map keyed by worker mobile, each value a map from day time to that day's order links. It
 * builds one HouseWorkerBookVO per mobile-and-day pair, holding the worker's id, name and mobile
 * plus every link converted to OrderHouseWorkerLinkVO. The other members are plain accessors.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HouseWorkerBookVO {

    /**
     * 日期
     */
    private Long bookDayTime;

    private Long houseWorkerId;

    /**
     * 阿姨名字
     */
    private String houseWorkerName;

    /**
     * 阿姨电话
     */
    private String houseWorkerMobile;

    /**
     * Package-private, unlike the other fields; toBookList sets it to a fresh list before adding
     * to it.
     */
    List<OrderHouseWorkerLinkVO> orderList;

    /**
     * The outer map must not be null. A day whose list is null or empty yields no entry, so a
     * worker with no orders on any day is absent from the result.
     */
    public static List<HouseWorkerBookVO> toBookList(
            Map<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> bookMap) {
        // Keyed by mobile plus day, so links for the same worker and day land in one VO.
        Map<String, HouseWorkerBookVO> bookList = Maps.newHashMap();
        Iterator<Map.Entry<String, Map<Long, List<HouseWorkerOrderLinkEntity>>>> entries = bookMap
                .entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> entry = entries.next();
            Map<Long, List<HouseWorkerOrderLinkEntity>> dayOrderMap = entry.getValue();
            String houseWorkerMobile = entry.getKey();
            Iterator<Map.Entry<Long, List<HouseWorkerOrderLinkEntity>>> dayOrderEntries = dayOrderMap
                    .entrySet().iterator();
            while (dayOrderEntries.hasNext()) {
                Map.Entry<Long, List<HouseWorkerOrderLinkEntity>> dayOrderEntry = dayOrderEntries
                        .next();
                Long dayTime = dayOrderEntry.getKey();
                List<HouseWorkerOrderLinkEntity> orderList = dayOrderEntry.getValue();
                if (orderList == null || orderList.size() < 1) {
                    continue;
                }
                // The key is the mobile followed directly by the day value, for example mobile
                // "138" and day 5 give "1385".
                String key = houseWorkerMobile + "" + dayTime;
                HouseWorkerBookVO vo = bookList.get(key);
                if (vo == null) {
                    vo = new HouseWorkerBookVO();
                    vo.setBookDayTime(dayTime);
                    // Id, mobile and name are taken from the first link of the day rather than
                    // from the outer map key, so the list is expected to hold links of one worker.
                    vo.setHouseWorkerId(orderList.get(0).getHouseWorkerId());
                    vo.setHouseWorkerMobile(orderList.get(0).getHouseWorkerMobile());
                    vo.setHouseWorkerName(orderList.get(0).getHouseWorkerName());
                    vo.setOrderList(Lists.<OrderHouseWorkerLinkVO> newArrayList());
                    bookList.put(key, vo);
                }
                // Each entity is wrapped in a new OrderHouseWorkerLinkVO and appended to the list
                // for that worker and day.
                for (HouseWorkerOrderLinkEntity ol : orderList) {
                    vo.getOrderList().add(new OrderHouseWorkerLinkVO(ol));
                }
            }
        }
        // The result follows HashMap iteration order, so it is not sorted by worker or day;
        // callers that need an order must sort it.
        return Lists.newArrayList(bookList.values());
    }

    public Long getBookDayTime() {
        return bookDayTime;
    }

    public void setBookDayTime(Long bookDayTime) {
        this.bookDayTime = bookDayTime;
    }

    public Long getHouseWorkerId() {
        return houseWorkerId;
    }

    public void setHouseWorkerId(Long houseWorkerId) {
        this.houseWorkerId = houseWorkerId;
    }

    public String getHouseWorkerName() {
        return houseWorkerName;
    }

    public void setHouseWorkerName(String houseWorkerName) {
        this.houseWorkerName = houseWorkerName;
    }

    public String getHouseWorkerMobile() {
        return houseWorkerMobile;
    }

    public void setHouseWorkerMobile(String houseWorkerMobile) {
        this.houseWorkerMobile = houseWorkerMobile;
    }

    public List<OrderHouseWorkerLinkVO> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderHouseWorkerLinkVO> orderList) {
        this.orderList = orderList;
    }

}
