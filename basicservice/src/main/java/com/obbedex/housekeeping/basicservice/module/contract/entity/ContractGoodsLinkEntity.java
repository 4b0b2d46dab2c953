/*
 * JPA entity for one row of t_contract_goods_link. Each row links a contract to one goods item,
 * along with its price, deposit, service period and its planned and finished service counts. The
 * mapping annotations sit on the getters rather than the fields, so the persistence provider reads
 * and writes through the accessors. Any new property needs its @Column placed on its getter to be
 * mapped.
 */
package com.obbedex.housekeeping.basicservice.module.contract.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_contract_goods_link")
public class ContractGoodsLinkEntity extends AutoIdEntity {

	/**
	 * 合同ID
	 */
	private Long contractId;
	/**
	 * 货物类型
	 */
	private Integer goodsType;
	/**
	 * 商品主键ID
	 */
	private Long goodsId;
	/**
	 * 名字
	 */
	private String goodsName;
	/**
	 * 类别
	 */
	private String goodsCategory;
	/**
	 * 货物单位
	 */
	private String perunit;
	/**
	 * 货物规格
	 */
	private String specs;
	/**
	 * 货物价值
	 */
	private Long goodsValue;
	/**
	 * 实际价格方式
	 */
	private Integer pricePolicy;
	/**
	 * 实际价格
	 */
	private Integer actualPrice;
	/**
	 * 货物定金（订金/预付款），默认0
	 */
	private Long goodsPayment;
	/**
	 * 周期类型（月/季/半年/年）
	 */
	private Integer timePeriodType;
	/**
	 * 周期次数
	 */
	private Integer periodTimes;
	/**
	 * 意向服务次数，格式为：2:4,3:2,5:1,3:5 标识1、2周各4次，3、4周各2次，5、6、7周各1次
	 */
	private String intentionTimes;
	/**
	 * 本阶段总作业次数（该周期时段内服务作业人次总和：意向总人次数）
	 */
	private Integer totalWorkTimes;
	/**
	 * 已完成次数（每个商品在该周期时段内的已履行作业总次数）
	 */
	private Integer finishedTimes;
	/**
	 * 删除时间
	 */
	private Long deleteTime;

	/**
	 * Not-null column, so every link row must carry a contract id.
	 */
	@Column(name = "contract_id", nullable = false)
	public Long getContractId() {
		return contractId;
	}

	public void setContractId(Long contractId) {
		this.contractId = contractId;
	}

	@Column(name = "goods_type", nullable = false)
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_id", nullable = false)
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * The column is limited to 64 characters and cannot be null.
	 */
	@Column(name = "goods_name", nullable = false, length = 64)
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	@Column(name = "goods_category", nullable = false, length = 64)
	public String getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	/**
	 * The column is limited to 32 characters and cannot be null.
	 */
	@Column(name = "perunit", nullable = false, length = 32)
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	/**
	 * One of only two nullable columns, along with goods_value, so specs may be left null. Its
	 * length limit is 32.
	 */
	@Column(name = "specs", length = 32)
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "goods_value")
	public Long getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Long goodsValue) {
		this.goodsValue = goodsValue;
	}

	@Column(name = "price_policy", nullable = false)
	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	/**
	 * Mapped as Integer, while goodsValue and goodsPayment are Long, so copying between them needs
	 * an explicit conversion.
	 */
	@Column(name = "actual_price", nullable = false)
	public Integer getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(Integer actualPrice) {
		this.actualPrice = actualPrice;
	}

	/**
	 * Declared not null, so a value must be present when the row is written. The field itself
	 * starts out null.
	 */
	@Column(name = "goods_payment", nullable = false)
	public Long getGoodsPayment() {
		return goodsPayment;
	}

	public void setGoodsPayment(Long goodsPayment) {
		this.goodsPayment = goodsPayment;
	}

	@Column(name = "timeperiod_type", nullable = false)
	public Integer getTimePeriodType() {
		return timePeriodType;
	}

	public void setTimePeriodType(Integer timePeriodType) {
		this.timePeriodType = timePeriodType;
	}

	@Column(name = "period_times", nullable = false)
	public Integer getPeriodTimes() {
		return periodTimes;
	}

	public void setPeriodTimes(Integer periodTimes) {
		this.periodTimes = periodTimes;
	}

	/**
	 * Holds the encoded weekly-count text described on the field. This class stores it as-is,
	 * without parsing or validating its format.
	 */
	@Column(name = "intention_times", nullable = false)
	public String getIntentionTimes() {
		return intentionTimes;
	}

	public void setIntentionTimes(String intentionTimes) {
		this.intentionTimes = intentionTimes;
	}

	/**
	 * Stored independently of finished_times. Nothing in this class keeps finishedTimes at or
	 * below totalWorkTimes.
	 */
	@Column(name = "total_work_times", nullable = false)
	public Integer getTotalWorkTimes() {
		return totalWorkTimes;
	}

	public void setTotalWorkTimes(Integer totalWorkTimes) {
		this.totalWorkTimes = totalWorkTimes;
	}

	/**
	 * Not-null column, so a value such as zero must be set before a new link is written.
	 */
	@Column(name = "finished_times", nullable = false)
	public Integer getFinishedTimes() {
		return finishedTimes;
	}

	public void setFinishedTimes(Integer finishedTimes) {
		this.finishedTimes = finishedTimes;
	}

	/**
	 * Not nullable, so rows that are not deleted still need a value in this column. The entity
	 * supplies no default.
	 */
	@Column(name = "delete_time", nullable = false)
	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}

}
