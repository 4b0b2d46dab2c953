/*
 * Declares the data service for user addresses, keyed by user id and user type. It covers listing
 * and counting a user's addresses, saving one or many, updating, fetching and deleting by id,
 * switching the default address, and clearing the whole cache.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;

import java.util.List;

/**
 * 用户地址
 */

public interface IOrgUserAddressService extends IEntityDataService<UserAddressEntity> {
    void delAllCache();

    List<UserAddressEntity> getUserAddressList(Long userid, Integer userType);

    UserAddressEntity saveAddress(UserAddressEntity address);

    UserAddressEntity updateAddressDefault(Long userId, Integer userType, Long addressId);

    void updateAddress(UserAddressEntity address);

    UserAddressEntity getAddress(Long id);

    boolean deleteAddress(Long id);

    List<UserAddressEntity> saveList(List<UserAddressEntity> entityList);

    long getUserAddressCount(Long userid, Integer usertype);
}
