/*
 * Generic data-access base that forwards each operation to an EntityMapper, supplying the stored
 * entity class for class-keyed queries such as list, count and get by id. Subclasses pass the
 * mapper and entity class to the constructor. Most methods return the mapper's result unchanged,
 * while get, save, save2 and savelist add guards for invalid ids, empty lists and zero-row
 * inserts.
 */
package com.obbedex.housekeeping.webbase.common.mybatis;

import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.mycommon.orm.IEntity;

import java.util.List;

public abstract class MapperDao<T extends IEntity> {
	EntityMapper<T> _mapper;
	Class<?> _entityClass;
	public EntityMapper<T> getMapper(){
		return _mapper;
	}
	
	public MapperDao(EntityMapper entityMapper, Class<?> entityClass){
		_mapper = entityMapper;
		// This class is what getEntityList, getEntityCount and get pass to the mapper; get casts
		// it to Class<T>.
		_entityClass = entityClass;	
	}
	
	public long update(T entity) {
		return _mapper.update(entity);
	}
	
	public long update2(T entity, Wheres wheres) {
		return _mapper.update2(entity, wheres);
	}
	
	public List<T> getEntityList(String whereCond, String orderCond, Integer pageNum, Integer pageSize) {
        return _mapper.getEntityList(_entityClass, whereCond, orderCond, pageNum, pageSize);
    }

    public long getEntityCount(String whereCond) {
        return _mapper.getEntityCount(_entityClass, whereCond);
    }

    public long getCountBySql(String orignalsql) {
        return _mapper.getCountBySql(orignalsql);
    }

    public T get(Long id) {
       // Null, zero or negative ids return null without a mapper call.
       if (id == null || id < 1) return null;
       return _mapper.get((Class<T>)_entityClass, id);
    }

    public T save(T entity) {
        long i = _mapper.save(entity);
        // A returned count below 1 means nothing was saved, so null; otherwise the same entity
        // object comes back.
        if (i < 1) return null;
        else return entity;
    }
    
    public T save2(T entity) {
        long i = _mapper.save2(entity);
        if (i < 1) return null;
        else return entity;
    }

    public long savelist(List<T> entitylist) {
        // A null or empty list returns 0 and skips the mapper.
        if(entitylist == null || entitylist.size() < 1) return 0;
        long n = _mapper.savelist(entitylist);
        return n;
    }

    public long delete(T entity) {
        return _mapper.delete(entity);
    }

    public List<T> find(T entity, String orderCond, Integer pageNum, Integer pageSize)
    {
    	return _mapper.find(entity, orderCond, pageNum, pageSize);
    }

    public long getCount(T entity)
    {
    	return _mapper.getCount(entity);
    }

    /**
     * Uses the passed class, not the one given to the constructor.
     */
    public long getWhereCount(Class<T> Tclass, Wheres wheres)
    {
    	return _mapper.getCountWhere(Tclass, wheres);
    }

    public List<T> findWhere(Class<T> Tclass, Wheres wheres, Integer pageNum, Integer pageSize)
    {
    	return _mapper.getWhereEntityList(Tclass, wheres, pageNum, pageSize);
    }

    public List<T> findBySql(String sql)
    {
    	// Unchecked cast; the rows are not checked to be of type T.
    	return (List<T>)_mapper.findBySql(sql);
    }
    
    public long deleteWhere(Class<T> tClass, Wheres wheres)
    {
    	return _mapper.deleteWhere(tClass, wheres);
    }

}
