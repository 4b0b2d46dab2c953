/*
 * Subclass of Orderby that only passes the key on to its constructor and adds nothing else.
 */
package com.obbedex.housekeeping.basicservice.common.sql.order;

/**
 * 降序
 */
public class OrderDesc extends Orderby {

    public OrderDesc(String key) {
        super(key);
    }
}
