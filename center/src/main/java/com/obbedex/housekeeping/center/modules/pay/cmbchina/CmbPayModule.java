/*
 * Wires the payment service into Guice. The service interface is bound to its implementation, and
 * each channel logic class is added to a string-keyed map under its channel name. The service
 * reads that map later to route every call by channel.
 */
package com.obbedex.housekeeping.center.modules.pay.cmbchina;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.impl.CmbPayServiceImpl;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.ICmbPayLogic;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.h5.CmbPay4H5LogicImpl;
import com.obbedex.housekeeping.center.modules.pay.cmbchina.logic.wechat.CmbPay4WechatLogicImpl;
import com.obbedex.mycommon.service.ServiceModule;

public class CmbPayModule {

    public static final Module MODULE_SERVICE = new ServiceModule() {


        @Override
        protected void configure() {

            bindService(ICmbPayService.class, CmbPayServiceImpl.class);

            // The keys "h5" and "wechat" are the type strings callers pass to the service. Guice's
            // MapBinder rejects a second binding under the same key.
            bindPayImpl(binder(), "h5",
                    CmbPay4H5LogicImpl.class);  

            bindPayImpl(binder(), "wechat",
                    CmbPay4WechatLogicImpl.class);  
            
        }

        public <T extends ICmbPayLogic> void bindPayImpl(Binder binder, String name, Class<T> clazz) {
            // Calling newMapBinder once per entry still feeds one shared Map<String,
            // ICmbPayLogic>, because the key and value types match.
            MapBinder<String, ICmbPayLogic> mapBinder = MapBinder.newMapBinder(binder,
            		String.class, ICmbPayLogic.class);

            mapBinder.addBinding(name).to(clazz).asEagerSingleton();
        }
    };
}
