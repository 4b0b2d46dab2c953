/*
 * Subclass of Orderby that only passes the key on to its constructor and adds nothing else.
 */
package com.obbedex.housekeeping.basicservice.common.sql.order;

/**
 * 升序
 */
public class OrderAsc extends Orderby {
    public OrderAsc(String key) {
        super(key);
    }
}
