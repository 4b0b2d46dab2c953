/*
 * Carries an organisation product between the web layer and OrgProductEntity, on top of the shared
 * fields of GoodsInfoVO. The entity constructor reads a stored product into the VO, toEntity
 * builds a fresh entity from it, and update writes it over an entity that already exists while
 * leaving that entity's id, name, orgId, orgType and salesCount as they were. The constructor does
 * not fill price tiers or work-efficiency rows; callers add them afterwards with copyPriceList and
 * copyWorkEfficiencyList, and fill productCategory and goodsprice through their setters.
 */
package com.obbedex.housekeeping.webapi.module.product.view;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;

import java.util.List;

/**商品VO*/
public class OrgProductVO extends GoodsInfoVO {
	/**引用的产品Id*/
	private Long productId;
	/**品牌Id*/
	private Long brandId;
	/**品牌名称*/
	private String brandName;
	/**是否可回收*/
	private Integer isRecycled;
	/**单位*/
	private String perunit;
	/**规格*/
	private String specs;
	/**产地*/
	private String productRegion;
	/**重量*/
	private String weight;
	/**保质期*/
	private String expiryDate;
    /**价格*/
    private Long price;
    /**最低价*/
    private Long minPrice;
    /**最高价*/
    private Long maxPrice;
    /**销售价*/
    private Long salesPrice;
    /**进货价*/
    private Long businessPrice;
    /**配送方式*/
    private Integer expressWay;
    /**自提地址*/
    private String pickupAddress;
    /**快递费*/
    private Integer carriageFee;
    
    /**产品分类*/
    private ProductCategoryView productCategory;
    /**员工工时定义*/
    private List<GoodsWorkEfficiencyVO> workEfficiencyVOList;
    /**梯度价格*/
    private List<GoodsPriceVO> priceVOList;
    /**
     * Filled only through setGoodsprice; no constructor or copy method in this class assigns it,
     * so it stays null until a caller sets it.
     */
    private GoodsPriceVO goodsprice;


    /**
     * Both selfType and goodsType are fixed to the orgProduct index of GoodsTypeEnum, so a VO
     * created empty for request binding is already tagged as an organisation product.
     */
    public OrgProductVO()
    {
        this.selfType = GoodsTypeEnum.orgProduct.getIndex();
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
    }

    /**
     * Copies the entity's fields one by one and tags the VO as orgProduct, as the no-argument
     * constructor does; a null entity throws NullPointerException at the first getter. The two
     * lists, productCategory and goodsprice stay null here.
     */
    public OrgProductVO(OrgProductEntity entity)
    {
        this.selfType = GoodsTypeEnum.orgProduct.getIndex();
        this.goodsType = GoodsTypeEnum.orgProduct.getIndex();
        this.id = entity.getId();
        this.name = entity.getName();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.nstatus = entity.getNstatus();
        this.desc1 = entity.getDesc1();
        this.headImg = entity.getHeadImg();
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.productId = entity.getProductId();
        this.brandId = entity.getBrandId();
        this.brandName = entity.getBrandName();
        this.category = entity.getCategory();
        this.descImgJson = entity.getDescImgJson();
        this.isRecycled = entity.getIsRecycled();
        this.headImgJson = entity.getHeadImgJson();
        this.perunit = entity.getPerunit();
        this.specs = entity.getSpecs();
        this.productRegion = entity.getProductRegion();
        this.weight = entity.getWeight();
        this.expiryDate = entity.getExpiryDate();
        // salesCount is read here, but neither toEntity nor update writes it back, so a sales
        // count sent in by a client never reaches the entity.
        this.salesCount = entity.getSalesCount();
        this.price = entity.getPrice();
        this.minPrice = entity.getMinPrice();
        this.maxPrice = entity.getMaxPrice();
        this.salesPrice = entity.getSalesPrice();
        this.businessPrice = entity.getBusinessPrice();
        this.expressWay = entity.getExpressWay();
        this.pickupAddress = entity.getPickupAddress();
        this.carriageFee = entity.getCarriageFee();
        this.viewsalesCount = entity.getViewsalesCount();
        this.inventoryCount = entity.getInventoryCount();
        this.sort = entity.getSort();
    }

    /**
     * Builds a new entity from the mapped fields, with id copied as it is, null included.
     * selfType, goodsType, salesCount, productCategory and the attached lists are not carried
     * over.
     */
    public OrgProductEntity toEntity()
    {
        OrgProductEntity entity = new OrgProductEntity();
        entity.setId(this.id);
        entity.setName(this.name);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setNstatus(this.nstatus);
        entity.setDesc1(this.desc1);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setProductId(this.productId);
        entity.setBrandId(this.brandId);
        entity.setBrandName(this.brandName);
        entity.setCategory(this.category);
        entity.setInventoryCount(this.inventoryCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setIsRecycled(this.isRecycled);
        entity.setHeadImgJson(this.headImgJson);
        entity.setPerunit(this.perunit);
        entity.setSpecs(this.specs);
        entity.setProductRegion(this.productRegion);
        entity.setWeight(this.weight);
        entity.setExpiryDate(this.expiryDate);
        entity.setPrice(this.price);
        entity.setMinPrice(this.minPrice);
        entity.setMaxPrice(this.maxPrice);
        entity.setSalesPrice(this.salesPrice);
        entity.setBusinessPrice(this.businessPrice);
        entity.setExpressWay(this.expressWay);
        entity.setPickupAddress(this.pickupAddress);
        entity.setCarriageFee(this.carriageFee);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setSort(this.sort);
        return entity;
    }

    /**
     * Overwrites an existing entity in place, and a null entity is ignored. Each value goes to the
     * setter as it is, so a field left null in the VO is written as null rather than skipped. id,
     * name, orgId and orgType are not touched, so the entity keeps its identity and owner even if
     * the VO carries different ones.
     */
    public void update(OrgProductEntity entity)
    {
        if (entity == null)
            return;
        entity.setNstatus(this.nstatus);
        entity.setDesc1(this.desc1);
        entity.setHeadImg(this.headImg);
        entity.setStartTime(this.startTime);
        entity.setEndTime(this.endTime);
        entity.setProductId(this.productId);
        entity.setBrandId(this.brandId);
        entity.setBrandName(this.brandName);
        entity.setCategory(this.category);
        entity.setInventoryCount(this.inventoryCount);
        entity.setDescImgJson(this.descImgJson);
        entity.setIsRecycled(this.isRecycled);
        entity.setHeadImgJson(this.headImgJson);
        entity.setPerunit(this.perunit);
        entity.setSpecs(this.specs);
        entity.setProductRegion(this.productRegion);
        entity.setWeight(this.weight);
        entity.setExpiryDate(this.expiryDate);
        entity.setPrice(this.price);
        entity.setMinPrice(this.minPrice);
        entity.setMaxPrice(this.maxPrice);
        entity.setSalesPrice(this.salesPrice);
        entity.setBusinessPrice(this.businessPrice);
        entity.setExpressWay(this.expressWay);
        entity.setPickupAddress(this.pickupAddress);
        entity.setCarriageFee(this.carriageFee);
        entity.setViewsalesCount(this.viewsalesCount);
        entity.setSort(this.sort);
    }

    /**
     * Appends one GoodsPriceVO per entity to priceVOList and creates the list on first use. Null
     * or empty input returns early and leaves the list as it was, possibly null. The list is not
     * cleared first, so two calls with the same three entities leave six entries.
     */
    public void copyPriceList(List<GoodsPriceEntity> pricelist)
    {
        if (pricelist==null || pricelist.size()<1)
            return;
        if (this.priceVOList==null)
            this.priceVOList = Lists.newArrayList();
        for (GoodsPriceEntity entityitem : pricelist)
        {
            GoodsPriceVO priceVO = new GoodsPriceVO(entityitem);
            this.priceVOList.add(priceVO);
        }
    }

    /**
     * Follows the same pattern as copyPriceList for work-efficiency rows: null or empty input does
     * nothing, the list is created on first use, and each call adds to what is already there, so
     * two existing rows plus three new ones give five.
     */
    public void copyWorkEfficiencyList(List<GoodsWorkEfficiencyEntity> lists)
    {
        if (lists==null || lists.size()<1)
            return;
        if (this.workEfficiencyVOList==null)
            this.workEfficiencyVOList = Lists.newArrayList();
        for (GoodsWorkEfficiencyEntity entityitem : lists)
        {
            GoodsWorkEfficiencyVO priceVO = new GoodsWorkEfficiencyVO(entityitem);
            this.workEfficiencyVOList.add(priceVO);
        }
    }
	public Long getProductId() {
		return productId;
	}
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	public Long getBrandId() {
		return brandId;
	}
	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public Integer getIsRecycled() {
		return isRecycled;
	}
	public void setIsRecycled(Integer isRecycled) {
		this.isRecycled = isRecycled;
	}
	public String getPerunit() {
		return perunit;
	}
	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}
	public String getSpecs() {
		return specs;
	}
	public void setSpecs(String specs) {
		this.specs = specs;
	}
	public String getProductRegion() {
		return productRegion;
	}
	public void setProductRegion(String productRegion) {
		this.productRegion = productRegion;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public Long getPrice() {
		return price;
	}
	public void setPrice(Long price) {
		this.price = price;
	}
	public Long getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}
	public Long getMaxPrice() {
		return maxPrice;
	}
	public void setMaxPrice(Long maxPrice) {
		this.maxPrice = maxPrice;
	}
	public Long getSalesPrice() {
		return salesPrice;
	}
	public void setSalesPrice(Long salesPrice) {
		this.salesPrice = salesPrice;
	}
	public Long getBusinessPrice() {
		return businessPrice;
	}
	public void setBusinessPrice(Long businessPrice) {
		this.businessPrice = businessPrice;
	}
	public Integer getExpressWay() {
		return expressWay;
	}
	public void setExpressWay(Integer expressWay) {
		this.expressWay = expressWay;
	}
	public String getPickupAddress() {
		return pickupAddress;
	}
	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}
	public Integer getCarriageFee() {
		return carriageFee;
	}
	public void setCarriageFee(Integer carriageFee) {
		this.carriageFee = carriageFee;
	}

    /**
     * The entity constructor does not set this, so it is null on a VO built only from an entity
     * until a caller fills it.
     */
    public ProductCategoryView getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategoryView productCategory) {
        this.productCategory = productCategory;
    }

    /**
     * Returns the list object held by this VO, which is null if copyWorkEfficiencyList never got
     * any rows; changes made through the returned list show up in this VO.
     */
    public List<GoodsWorkEfficiencyVO> getWorkEfficiencyVOList() {
        return workEfficiencyVOList;
    }

    public void setWorkEfficiencyVOList(List<GoodsWorkEfficiencyVO> workEfficiencyVOList) {
        this.workEfficiencyVOList = workEfficiencyVOList;
    }

    /**
     * Null until copyPriceList receives a non-empty list or setPriceVOList assigns one.
     */
    public List<GoodsPriceVO> getPriceVOList() {
        return priceVOList;
    }

    /**
     * Replaces the whole list, and later copyPriceList calls append to the list passed in here.
     */
    public void setPriceVOList(List<GoodsPriceVO> priceVOList) {
        this.priceVOList = priceVOList;
    }

    public GoodsPriceVO getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(GoodsPriceVO goodsprice) {
        this.goodsprice = goodsprice;
    }
}
