/*
 * JPA entity for the t_org_business_partners table; it declares no fields, so all its mapped
 * properties come from OrgInfoEntity.
 */
package com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity;

import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_org_business_partners")
public class BPartnersInfoEntity extends OrgInfoEntity {
}
