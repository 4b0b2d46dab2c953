/*
 * Holds the type keys that name dictionary trees, such as districts, product categories, units and
 * specs, pay types, jobs, info sources, industries, settlement methods and banks.
 */
package com.obbedex.housekeeping.basicservice.module.dic.constant;

/**
 * <desc>
 * 描述：字典常量
 * </desc>
 */
public class DicConst {

    public final static String DIC_TREE_DISTRICT_NAME = "districtTree";
    public final static String DIC_TREE_PRODUCT_CATEGORY = "productCategory";
    /**
     * Same value as the dbtype of every Dic4PerunitEnum constant.
     */
    public final static String DIC_TREE_PRODUCT_PERUNIT = "productPerunit";
    public final static String DIC_TREE_PRODUCT_SPCES = "productSpces";

    public final static String DIC_TREE_ORG_PAYTYPE = "orgPayType";

    public final static String DIC_TREE_ORG_JOB = "orgJob";
    public final static String DIC_TREE_ORG_InfoFrom = "infofrom";

    public final static String DIC_TREE_ORG_industry = "industry";

    public final static String DIC_TREE_ORG_SettlementMethod = "settlementMethod";
    public final static String DIC_TREE_ORG_bank = "bank";

}
