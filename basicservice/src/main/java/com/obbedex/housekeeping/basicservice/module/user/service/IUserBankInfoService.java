/*
 * Declares the data service for user bank card info. The base paged find is redeclared, alongside
 * a count of a user's cards and a lookup of one card by user id, user type and card number.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;

import java.util.List;

/**
 * 用户银行卡信息
 */

public interface IUserBankInfoService extends IEntityDataService<UserBankInfoEntity> {
    @Override
    List<UserBankInfoEntity> find(UserBankInfoEntity item, Integer pageIndex, Integer pageSize);

    long getUserBankCount(Long userid, Integer usertype);

    UserBankInfoEntity getUserBankInfo(Long userid, Integer usertype, String bankCard);
}
