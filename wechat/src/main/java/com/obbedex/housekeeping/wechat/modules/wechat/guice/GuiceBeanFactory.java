/*
 * Adapts weixin4j's BeanFactory lookups onto a Guice Injector, so the library can get handler
 * instances from the injector. Only the lookup by class resolves anything. The lookups by name and
 * the lookup for several beans log their arguments at debug level and return null.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.guice;

import com.foxinmy.weixin4j.dispatcher.BeanFactory;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GuiceBeanFactory implements BeanFactory {

    private static final Logger logger = LoggerFactory.getLogger(GuiceBeanFactory.class);

    Injector _injector;

    @Inject
    public GuiceBeanFactory(Injector injector) {
        this._injector = injector;
    }

    @Override
    public Object getBean(String beanName) {
        logger.debug("{}", beanName);
        return null;
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        T t = null;
        try {
            t = _injector.getInstance(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    @Override
    public <T> T getBean(String beanName, Class<T> clazz) {
        logger.debug("{} -> {}", beanName, clazz.getName());
        return null;
    }

    @Override
    public <T> Map<String, T> getBeans(Class<T> clazz) {
        logger.debug("{}", clazz.getName());
        return null;
    }
}
