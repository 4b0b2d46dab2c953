/*
 * Sets up MyBatis for the system-center MySQL database inside a Guice private module. The pooled
 * data source, JDBC transaction factory and named connection properties stay inside this module.
 * Nothing is exposed, so none of these bindings can be reached from the enclosing injector.
 */
package com.obbedex.housekeeping.webapi.guice.db;

import com.google.inject.PrivateModule;
import com.google.inject.name.Names;

import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.builtin.PooledDataSourceProvider;
import org.mybatis.guice.datasource.helper.JdbcHelper;

/***
 * 系统中心 数据库配置
 */
public class DBCenterModule extends PrivateModule{
   
    private static final String _path = "mysql/db-center.properties";

    @Override
    protected void configure() {
        MyBatisModule myBatisModule = new MyBatisModule() {
            @Override
            protected void initialize() {
                bindDataSourceProviderType(PooledDataSourceProvider.class);
                bindTransactionFactoryType(JdbcTransactionFactory.class);
                install(JdbcHelper.MySQL);
                Properties myBatisProperties = new Properties();
                try {
                    // If the file is missing or unreadable, the error is only printed and the
                    // empty Properties are still bound below, so startup continues without
                    // connection settings.
                    myBatisProperties.load(Resources.getResourceAsStream(_path));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Names.bindProperties(binder(), myBatisProperties);
            }
        };
        install(myBatisModule);
        
    }
}
