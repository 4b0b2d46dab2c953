/*
 * Maps the inherited dictionary tree entity onto the t_dic_common table.
 */
package com.obbedex.housekeeping.basicservice.module.dic.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_dic_common")
public class DicCommonTypeEntity extends DicTreeBaseEntity {

}
