/*
 * Declares the Gomertech logic operations. Most are void operations with no arguments. Some are
 * overloaded with a single id argument, and one takes a year-month string. The last three are
 * paged list queries.
 */
package com.obbedex.housekeeping.webapi.module.gomertech.logic;

import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BASContractInfoEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.BASUserObjEntity;
import com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity.SrvSheetOrderEntity;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;

import java.util.List;

public interface IGomertechLogic{

	void importContracts();

	void importContractOrder();

	void importContracts(String contractsId);

	void importSheetOrder(String sheetOrderId);

	void importSheetOrder();

	void importHouseWorker();

	void modifyHouseWorkerOrder();
	
	void createRemainingContractOrder();

	void importOrder(String yearMonth);

	/**
	 * Each list query takes a Wheres filter, a page number and a page size, and returns the
	 * matching entities as a list.
	 */
	List<BASUserObjEntity> getUserList(Wheres wheres, Integer pageNum, Integer pageSize);

	List<SrvSheetOrderEntity> getSheetOrderList(Wheres wheres, Integer pageNum, Integer pageSize);

	List<BASContractInfoEntity> getContractInfoList(Wheres wheres, Integer pageNum, Integer pageSize);
}
