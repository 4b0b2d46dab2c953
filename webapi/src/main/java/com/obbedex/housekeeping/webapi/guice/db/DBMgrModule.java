/*
 * Sets up MyBatis for the system-management database with MyBatis's built-in pooled data source
 * and plain JDBC transactions, reading connection settings from mysql/db-mgr.properties. As a
 * private module that exposes nothing, it keeps all its bindings inside it.
 */
package com.obbedex.housekeeping.webapi.guice.db;

import com.google.inject.PrivateModule;
import com.google.inject.name.Names;

import java.io.IOException;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.builtin.PooledDataSourceProvider;
import org.mybatis.guice.datasource.helper.JdbcHelper;

/***
 * 系统管理数据库配置
 */
public class DBMgrModule extends PrivateModule{
   
    private static final String _path = "mysql/db-mgr.properties";

    @Override
    protected void configure() {
        MyBatisModule myBatisModule = new MyBatisModule() {
            @Override
            protected void initialize() {
                Properties myBatisProperties = new Properties();
                try {
                    bindDataSourceProviderType(PooledDataSourceProvider.class);
                    bindTransactionFactoryType(JdbcTransactionFactory.class);
                    install(JdbcHelper.MySQL);
                    
                    // The binders above run first, so a missing or unreadable file only skips the
                    // property binding; the IOException is printed and configuration carries on.
                    myBatisProperties.load(Resources.getResourceAsStream(_path));
                    Names.bindProperties(binder(), myBatisProperties);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        };
        install(myBatisModule);
        
    }
}
