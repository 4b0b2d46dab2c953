/*
 * Builds a private MyBatis setup for the Gomertech database, pooled by Druid, registers its mapper
 * interfaces, and exposes only GomertechLogicImpl to the rest of the application. The data source,
 * session factory and mappers stay private. This lets the module sit beside the other database
 * modules, which bind the same MyBatis types, without conflicting bindings. Connection settings
 * come from a classpath properties file read during configuration.
 */
package com.obbedex.housekeeping.webapi.guice.db;

import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.obbedex.housekeeping.webapi.module.gomertech.logic.GomertechLogicImpl;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASContractInfoObjMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASSysDicMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASUserObjMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.IBASrvCatelogueMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.ISRVSheetOrderMapper;
import com.obbedex.housekeeping.webapi.module.gomertech.mapper.ISrvEmpBookingMapper;

import java.io.IOException;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.druid.DruidDataSourceProvider;
import org.mybatis.guice.datasource.helper.JdbcHelper;

/***
 * Gomertech 数据库配置
 */
public class DBGomertechModule extends PrivateModule{
   
    private static final String _path = "mysql/db-gomertech.properties";

    @Override
    protected void configure() {
        MyBatisModule myBatisModule = new MyBatisModule() {
            @Override
            protected void initialize() {
                Properties myBatisProperties = new Properties();
                try {
                    // MariaDB in its Oracle mode, at the address in mysql/db-gomertech.properties
                    install(JdbcHelper.MySQL);
                    bindDataSourceProviderType(DruidDataSourceProvider.class);
                    bindTransactionFactoryType(JdbcTransactionFactory.class);
                    // Resources throws IOException when the file is not on the classpath; the
                    // catch then skips every step below, including the mapper registration and the
                    // logic binding.
                    myBatisProperties.load(Resources.getResourceAsStream(_path));

                    // Each key becomes a @Named String constant, which the data source provider
                    // and the JdbcHelper URL template read.
                    Names.bindProperties(binder(), myBatisProperties);
                    
                    // Each call registers every mapper interface found in the named package with
                    // MyBatis.
                    addMapperClasses(IBASUserObjMapper.class.getPackage().getName());
                    addMapperClasses(IBASContractInfoObjMapper.class.getPackage().getName());
                    addMapperClasses(ISRVSheetOrderMapper.class.getPackage().getName());
                    addMapperClasses(IBASrvCatelogueMapper.class.getPackage().getName());
                    addMapperClasses(IBASSysDicMapper.class.getPackage().getName());
                    addMapperClasses(ISrvEmpBookingMapper.class.getPackage().getName());
                    bind(GomertechLogicImpl.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        };
        install(myBatisModule);
        // Only this class leaves the private module; mappers injected into it resolve against this
        // module's own session factory.
        expose(GomertechLogicImpl.class);
        
    }
}
