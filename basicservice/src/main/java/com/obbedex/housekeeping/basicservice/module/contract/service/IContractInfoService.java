package com.obbedex.housekeeping.basicservice.module.contract.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;

import java.util.List;

/**
 * 合同信息
 *
 */
public interface IContractInfoService extends IEntityDataService<ContractInfoEntity> {


    /**
     * 根据合同编号和公司id获取合同实体
     * @param corpId 公司id
     * @param code 合同编号
     * @return 合同实体
     */
    public ContractInfoEntity getByCode(Long corpId, String code);

    /**
     * 计算合同数量
     * @param param 参数
     * @return 计算结果
     */
    public long count(ContractInfoEntity param);

    /**
     * 获取合同列表
     * @param param 参数
     * @return 返回数据
     */
    public List<ContractInfoEntity> findContract(ContractInfoEntity param, Integer pageNo, Integer pageSize);

    /**
     * 高级查询计算获取数量
     * @param wherer 查询条件
     * @return 数量
     */
    public Integer getCountBySql(Wheres wherer);

    /**
     * 高级查询获取集合
     * @param wherer 查询条件
     * @return 合同集合
     */
    public List<ContractInfoEntity> findBySql(Wheres wherer,Integer pagefrom,Integer pageSize);
}
