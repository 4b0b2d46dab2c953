/*
 * Maps gender to an index (0 man, 1 woman, 2 unknown) and converts to it from several inputs: an
 * index, a WeChat gender code or the Chinese label. Most conversions fall back to UNKOWN or its
 * index 2, though valueOfName can return null.
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum SexTypeEnum  implements IndexedEnum
{
    MAN(0,"男"),
    WOMAN(1,"女"),
    UNKOWN(2,"未知");

    private Integer index ;
    private String name ;
    private static final List<SexTypeEnum>  _values = IndexedEnumUtil.toIndexes(SexTypeEnum.values());
    SexTypeEnum(Integer  index,String desc)
    {
        this.index = index ;
        this.name  = desc  ;
    }
    
    public String getName(){
        return name;
    }

    /**
     * A null index yields UNKOWN rather than null, unlike the lookups in the other enums.
     */
    public static SexTypeEnum valueOf(Integer index)
    {
        if(index == null)
            return UNKOWN;

        return IndexedEnumUtil.valueOf(_values,index);
    }

    /**
     * Translates WeChat's codes to this enum's indexes: 1 becomes 0 and 2 becomes 1, while null or
     * any other value becomes 2, the UNKOWN index held in result.
     */
    public static int toSexTypeFromWchat(Integer gender) {
        int result = 2;
        if(null == gender)
            return result;

        if(gender == 1)
            return  MAN.getIndex();

        if(gender == 2)
            return  WOMAN.getIndex();

        return result;
    }

    /**
     * A null or empty name gives UNKOWN, but a non-empty label that matches none of the three
     * constants gives null.
     */
    public static SexTypeEnum valueOfName(String name) {
        if(StringUtils.isEmpty(name))
            return UNKOWN;

        for (SexTypeEnum value : _values) {
            if (value != null) {
                if (value.getName().equals(name)) {
                    return value;
                }
            }
        }
        return  null;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Returns an index rather than a constant; for example, "女" gives 1, and any other text,
     * including "未知", gives 2.
     */
    public static int getSexType(String sex){
        if(StringUtils.isEmpty(sex))
            return SexTypeEnum.UNKOWN.getIndex() ;
        if(sex.equalsIgnoreCase("男"))
            return SexTypeEnum.MAN.getIndex();
        else if(sex.equalsIgnoreCase("女"))
            return SexTypeEnum.WOMAN.getIndex();
        else
            return SexTypeEnum.UNKOWN.getIndex();

    }
}
