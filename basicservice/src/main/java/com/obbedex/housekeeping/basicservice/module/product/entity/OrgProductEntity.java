/*
 * Maps one physical-product row. The shared goods columns (org, name, category, status, images,
 * sales window, counts, sort) come from GoodsInfoEntity. This class adds a product link, the
 * brand, unit and specs, origin, weight and expiry text, the price columns and the delivery
 * options. Brand name is stored next to brandId, price amounts are Long while carriageFee is
 * Integer, and weight and expiry date are free text rather than typed values.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An org's physical product; money fields are in cents.
 */
@Entity
@Table(name = "t_org_product")
public class OrgProductEntity extends GoodsInfoEntity {

	private Long productId;
	/**
	 * brandId and brandName are two plain columns with no JPA relation to BrandEntity. A brand
	 * rename is therefore not carried into this row by the mapping itself.
	 */
	private Long brandId;
	private String brandName;
	/**
	 * This flag is stored as Integer rather than Boolean, and its accepted values are not defined
	 * in this entity.
	 */
	private Integer isRecycled;
	private String perunit;
	private String specs;
	private String productRegion;
	/**
	 * Weight and expiry date are plain strings, so no unit or date format is checked when the row
	 * is saved.
	 */
	private String weight;
	private String expiryDate;
	/**
	 * These amounts are Long, unlike the Integer prices of GoodsPriceEntity. Converting between
	 * the two with intValue() silently truncates any value above 2147483647.
	 */
	private Long price;
	private Long minPrice;
	private Long maxPrice;
	private Long salesPrice;
	private Long businessPrice;
	private Integer expressWay;
	private Integer pickupWay;
	private String pickupAddress;
	/**
	 * This fee is Integer while the price columns are Long. Adding it to a Long price widens it to
	 * long, so that sum does not overflow at int range.
	 */
	private Integer carriageFee;

	@Column(name = "product_id")
	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	@Column(name = "brand_id")
	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	@Column(name = "brand_name")
	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	@Column(name = "is_recycled")
	public Integer getIsRecycled() {
		return isRecycled;
	}

	public void setIsRecycled(Integer isRecycled) {
		this.isRecycled = isRecycled;
	}

	@Column(name = "perunit")
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "product_region")
	public String getProductRegion() {
		return productRegion;
	}

	public void setProductRegion(String productRegion) {
		this.productRegion = productRegion;
	}

	@Column(name = "weight")
	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	@Column(name = "expiry_date")
	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	@Column(name = "price")
	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	@Column(name = "min_price")
	public Long getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}

	@Column(name = "max_price")
	public Long getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(Long maxPrice) {
		this.maxPrice = maxPrice;
	}

	@Column(name = "sales_price")
	public Long getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(Long salesPrice) {
		this.salesPrice = salesPrice;
	}

	@Column(name = "business_price")
	public Long getBusinessPrice() {
		return businessPrice;
	}

	public void setBusinessPrice(Long businessPrice) {
		this.businessPrice = businessPrice;
	}

	@Column(name = "express_way")
	public Integer getExpressWay() {
		return expressWay;
	}

	public void setExpressWay(Integer expressWay) {
		this.expressWay = expressWay;
	}

	@Column(name = "pickup_way")
	public Integer getPickupWay() {
		return pickupWay;
	}

	public void setPickupWay(Integer pickupWay) {
		this.pickupWay = pickupWay;
	}

	@Column(name = "pickup_address")
	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	@Column(name = "carriage_fee")
	public Integer getCarriageFee() {
		return carriageFee;
	}

	public void setCarriageFee(Integer carriageFee) {
		this.carriageFee = carriageFee;
	}
}
