/*
 * JPA entity for t_activity_banner that adds image, jump target and sort columns to the activity
 * columns inherited from ActivityInfoEntity. As in the base class, @Column sits on the getters, so
 * the mapping follows the getter and setter pairs rather than the fields.
 */
package com.obbedex.housekeeping.basicservice.module.activity.entity;

import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Banner shown in the shop, jumping to a url or a goods item.
 */
@Entity
@Table(name = "t_activity_banner")
public class BannerActivityEntity extends ActivityInfoEntity {

	private String imgUrl;
	private String jumpUrl;
	/**
	 * jumpGoodsId is read together with jumpGoodsType to identify the goods item. All three jump
	 * columns are boxed, so each can be null independently of the others.
	 */
	private Long jumpGoodsId;
	private Integer jumpGoodsType;
	private Integer sort;

	@Column(name = "img_url")
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Column(name = "jump_url")
	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	@Column(name = "jump_goods_id")
	public Long getJumpGoodsId() {
		return jumpGoodsId;
	}

	public void setJumpGoodsId(Long jumpGoodsId) {
		this.jumpGoodsId = jumpGoodsId;
	}

	@Column(name = "jump_goods_type")
	public Integer getJumpGoodsType() {
		return jumpGoodsType;
	}

	public void setJumpGoodsType(Integer jumpGoodsType) {
		this.jumpGoodsType = jumpGoodsType;
	}

	@Column(name = "sort")
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
