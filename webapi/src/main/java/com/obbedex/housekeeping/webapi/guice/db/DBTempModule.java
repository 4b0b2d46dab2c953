/*
 * Sets up a separate MySQL connection through MyBatis for the temp module. It reads connection
 * settings from mysql/db-temp.properties on the classpath and registers the mapper interfaces in
 * two packages. As a PrivateModule it keeps the data source, transaction factory and mappers
 * hidden and exposes only TempLogicImpl, so other database modules can bind the same MyBatis types
 * without conflict.
 */
package com.obbedex.housekeeping.webapi.guice.db;

import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.obbedex.housekeeping.webapi.module.mgr.temp.dao.IContractInfo4TempMapper;
import com.obbedex.housekeeping.webapi.module.mgr.temp.dao.IHouseServiceOrder4TempMapper;
import com.obbedex.housekeeping.webapi.module.mgr.temp.logic.TempLogicImpl;

import java.io.IOException;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.builtin.PooledDataSourceProvider;
import org.mybatis.guice.datasource.helper.JdbcHelper;

public class DBTempModule extends PrivateModule {
	private static final String _path = "mysql/db-temp.properties";

	@Override
	protected void configure() {

		install(new MyBatisModule() {

			@Override
			protected void initialize() {
				Properties properties = new Properties();

				try {
					bindDataSourceProviderType(PooledDataSourceProvider.class);
					bindTransactionFactoryType(JdbcTransactionFactory.class);
					install(JdbcHelper.MySQL);
					properties.load(Resources.getResourceAsStream(_path));
					// Each property becomes a @Named String constant, which is how the pooled data
					// source provider receives its JDBC settings. If the file is missing or
					// unreadable, the error is printed and the rest of this block is skipped.
					Names.bindProperties(binder(), properties);
					addMapperClasses(IContractInfo4TempMapper.class.getPackage().getName());
					addMapperClasses(IHouseServiceOrder4TempMapper.class.getPackage().getName());

					bind(TempLogicImpl.class);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

		expose(TempLogicImpl.class);
	}
}
