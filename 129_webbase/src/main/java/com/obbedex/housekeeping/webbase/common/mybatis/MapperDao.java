/*
 * Generic data-access base that forwards every operation to an EntityMapper supplied at
 * construction. It also holds the entity class that the string-filtered queries and get pass
 * along. Subclasses bind T to a concrete entity, while the methods that take a Wheres object need
 * the class passed on each call. A few guards sit in front of the mapper: get skips the query and
 * returns null for ids that are null or below 1. save and save2 turn a row count below 1 into
 * null. savelist returns 0 for a null or empty list without calling the mapper.
 */
package com.obbedex.housekeeping.webbase.common.mybatis;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

public abstract class MapperDao<T extends IEntity> {

    EntityMapper<T> _mapper;
    Class<?> _entityClass;

    public EntityMapper<T> getMapper() {
        return _mapper;
    }

    public MapperDao(final EntityMapper mapper, final Class<?> entityClass) {
        this._mapper = mapper;
        this._entityClass = entityClass;
    }

    public long update(T u){
        return _mapper.update(u);
    }

    public long update2(T u, Wheres wheres) {
        return _mapper.update2(u,wheres);
    }


    /**
     * 分页查询
     */
    public List<T> getEntityList(String strWhere, String orderBy, Integer pageSize, Integer pagenum) {
        // The paging arguments come in the order pageSize then pagenum here, whereas find takes
        // pageIndex before pageSize, so callers must not swap them.
        return _mapper.getEntityList(_entityClass, strWhere, orderBy, pageSize, pagenum);
    }

    public long getEntityCount(String strWhere) {
        return _mapper.getEntityCount(_entityClass, strWhere);
    }

    public T get(Long id) {
        if (id == null || id < 1)
            return null;
        return this._mapper.get(_entityClass, id);

    }

    public T save(T entity) {
        long row = _mapper.save(entity);
        if (row < 1)
            return null;
        return entity;

    }
    public T save2(T entity) {
        long row = _mapper.save2(entity);
        if (row < 1)
            return null;
        return entity;

    }

    public long savelist(List<T> entitylist) {
        if(entitylist==null||entitylist.size()<1){
            return 0L;
        }
        long row =  _mapper.savelist(entitylist);
        return  row;

    }

    /**
     * 删除
     */
    public long delete(T entity) {
        return _mapper.delete(entity);
    }

    public List<T> find(T entity, String order, Integer pageIndex, Integer pageSize) {

        return _mapper.find(entity, order, pageIndex, pageSize);
    }

    public long getCount(T o) {
        return _mapper.getCount(o);
    }

    public long getWhereCount(Class<T> clazz, Wheres where) {
        return _mapper.getCountWhere(clazz, where);
    }

    public List<T> findWhere(Class<T> clazz, Wheres where, Integer pageIndex, Integer pageSize) {
        return _mapper.getWhereEntityList(clazz, where, pageIndex, pageSize);
    }
    public long deleteWhere(Class<T> clazz, Wheres where) {
        return _mapper.deleteWhere(clazz, where);
    }

}
