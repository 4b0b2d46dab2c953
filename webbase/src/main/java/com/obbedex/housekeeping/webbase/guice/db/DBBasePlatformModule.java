/*
 * Builds a private Guice environment with its own MyBatis setup for the platform database: a
 * pooled MySQL data source with JDBC transactions, connection settings loaded from a classpath
 * properties file, and mapper interfaces registered one by one or by package. The logic and
 * DB-service implementation classes are bound inside that environment so they can receive the
 * mappers. Only those classes are exposed to the enclosing injector. The data source, session
 * factory, mappers and property constants stay private, so another module can configure a separate
 * database without binding conflicts.
 */
package com.obbedex.housekeeping.webbase.guice.db;

import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.impl.OrgDicTreeDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.impl.OrgIndustryInfoDBServiceImpl;
import com.obbedex.housekeeping.webbase.module.dic.mapper.IOrgDicTreeMapper;
import com.obbedex.housekeeping.webbase.module.dic.mapper.IOrgIndustryInfoMapper;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic.impl.UserCommunicationLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.communication.mapper.IUserCommunicationLogMapper;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.impl.KFComplaintsLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic.impl.KFComplaintsTypeDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.mapper.IKFComplaintsLogMapper;
import com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.mapper.IKFComplaintsTypeMapper;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.impl.UserInterviewLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic.impl.UserInterviewTypeDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper.IUserInterviewLogMapper;
import com.obbedex.housekeeping.webbase.module.mgr.kf.interview.mapper.IUserInterviewTypeMapper;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl.TrainingInfoDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl.TrainingProcessLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.training.dblogic.impl.UserTrainingLogDBLogicImpl;
import com.obbedex.housekeeping.webbase.module.mgr.training.mapper.ITrainingInfoMapper;
import com.obbedex.housekeeping.webbase.module.mgr.training.mapper.ITrainingProcessLogMapper;
import com.obbedex.housekeeping.webbase.module.mgr.training.mapper.IUserTrainingLogMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformFunctionLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformPermissionLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl.PlatformRoleLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformFunctionMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformPermissionMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformReqURLMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRoleFuncsLinkMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRoleMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformRolePermissionLinkMapper;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformUserRoleMapper;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.impl.PlatformUserLogicImpl;
import com.obbedex.housekeeping.webbase.module.platform.user.mappers.IPlatformUserMapper;

import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.builtin.PooledDataSourceProvider;
import org.mybatis.guice.datasource.helper.JdbcHelper;

/**
 * Title: 平台数据库访问
 * Description:数据库访问定义及实现，自配一套数据源
 */
public class DBBasePlatformModule extends PrivateModule {
    /**
     * Classpath location read through MyBatis Resources; the file must supply the named connection
     * values that PooledDataSourceProvider and the JdbcHelper.MySQL settings look up.
     */
    private static final String _path = "mysql/db-center.properties";

    @Override
    protected void configure() {
        //bind Basic daos
        install(new MyBatisModule() {
            // MyBatisModule calls this from its own configure, so everything bound here lands in
            // this private module's binder.
            @Override
            protected void initialize() {
                //绑定数据源提供者
                bindDataSourceProviderType(PooledDataSourceProvider.class);
                //这里设置了事务工厂
                bindTransactionFactoryType(JdbcTransactionFactory.class);
                //这里指定了jdbc驱动类为MySQL，
                install(JdbcHelper.MySQL);

                //读取数据库配置文件
                Properties connectionProps = new Properties();
                // If the file cannot be opened or parsed, the stack trace is printed and setup
                // carries on with an empty Properties object. The missing connection keys then
                // show up only when Guice tries to resolve them.
                try {
                    connectionProps.load(Resources.getResourceAsStream(_path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //将上面的配置文件绑定到配置信息中
                Names.bindProperties(binder(), connectionProps);

                //添加mybatis的mapper
                addMapperClass(IPlatformPermissionMapper.class);
                // These permission and user mappers are added as single interfaces, so other
                // interfaces in their packages are not registered.
                addMapperClass(IPlatformReqURLMapper.class);
                addMapperClass(IPlatformFunctionMapper.class);
                addMapperClass(IPlatformRoleMapper.class);
                addMapperClass(IPlatformUserMapper.class);

                addMapperClass(IPlatformRolePermissionLinkMapper.class);
                addMapperClass(IPlatformRoleFuncsLinkMapper.class);
                addMapperClass(IPlatformUserRoleMapper.class);

                // Registers every mapper interface found in the package of the given class, so a
                // new mapper placed in that package is picked up without editing this list.
                addMapperClasses(IOrgIndustryInfoMapper.class.getPackage().getName());
                addMapperClasses(IOrgDicTreeMapper.class.getPackage().getName());

                // All three training mappers are imported from one package, so these three calls
                // name the same package.
                addMapperClasses(ITrainingInfoMapper.class.getPackage().getName());
                addMapperClasses(ITrainingProcessLogMapper.class.getPackage().getName());
                addMapperClasses(IUserTrainingLogMapper.class.getPackage().getName());

                addMapperClasses(IKFComplaintsLogMapper.class.getPackage().getName());
                addMapperClasses(IKFComplaintsTypeMapper.class.getPackage().getName());

                addMapperClasses(IUserInterviewTypeMapper.class.getPackage().getName());
                addMapperClasses(IUserInterviewLogMapper.class.getPackage().getName());

                addMapperClasses(IUserCommunicationLogMapper.class.getPackage().getName());

                //绑定使用上面配置的逻辑实现类
                bind(PlatformFunctionLogicImpl.class);
                bind(PlatformPermissionLogicImpl.class);
                bind(PlatformRoleLogicImpl.class);
                bind(PlatformUserLogicImpl.class);

                // The dictionary services depend on the org industry and dic tree mapper packages
                // registered above.
                bind(OrgDicTreeDBServiceImpl.class);
                bind(OrgIndustryInfoDBServiceImpl.class);

                bind(TrainingInfoDBLogicImpl.class);
                bind(TrainingProcessLogDBLogicImpl.class);
                bind(UserTrainingLogDBLogicImpl.class);

                bind(KFComplaintsTypeDBLogicImpl.class);
                bind(KFComplaintsLogDBLogicImpl.class);

                bind(UserInterviewTypeDBLogicImpl.class);
                bind(UserInterviewLogDBLogicImpl.class);

                bind(UserCommunicationLogDBLogicImpl.class);
            }
        });
        //将以下绑定暴露给外部使用
        expose(PlatformFunctionLogicImpl.class);
        expose(PlatformPermissionLogicImpl.class);
        expose(PlatformRoleLogicImpl.class);
        expose(PlatformUserLogicImpl.class);

        expose(OrgDicTreeDBServiceImpl.class);
        expose(OrgIndustryInfoDBServiceImpl.class);

        expose(TrainingInfoDBLogicImpl.class);
        expose(TrainingProcessLogDBLogicImpl.class);
        expose(UserTrainingLogDBLogicImpl.class);

        expose(KFComplaintsTypeDBLogicImpl.class);
        expose(KFComplaintsLogDBLogicImpl.class);

        expose(UserInterviewTypeDBLogicImpl.class);
        expose(UserInterviewLogDBLogicImpl.class);

        expose(UserCommunicationLogDBLogicImpl.class);
    }
}
