/*
 * Maps one row of t_user_tracks, a position record for a user. Each row holds who (user id and
 * type), where (lat, lng and an address text), an optional order reference and a time. The id
 * comes from AutoIdEntity, and each column is bound through the @Column on its getter.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User tracks
 */
@Entity
@Table(name = "t_user_tracks")
public class UserTracksEntity extends AutoIdEntity {

	private Long userId;
	private Integer userType;
	/**
	 * Coordinates are stored as whole numbers in a Long, so fractional degrees cannot be kept
	 * as-is; whatever scale the writer applies must be undone by every reader.
	 */
	private Long lat;
	private Long lng;
	private String address;
	/**
	 * orderId is paired with orderType, so a reader should check both before treating the row as
	 * tied to a particular order.
	 */
	private Long orderId;
	private Integer orderType;
	/**
	 * Boxed Long: a null here throws NullPointerException if unboxed into a primitive long.
	 */
	private Long time;

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "lat")
	public Long getLat() {
		return lat;
	}

	public void setLat(Long lat) {
		this.lat = lat;
	}

	@Column(name = "lng")
	public Long getLng() {
		return lng;
	}

	public void setLng(Long lng) {
		this.lng = lng;
	}

	@Column(name = "address")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Column(name = "order_id")
	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	@Column(name = "order_type")
	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	@Column(name = "time")
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
}
