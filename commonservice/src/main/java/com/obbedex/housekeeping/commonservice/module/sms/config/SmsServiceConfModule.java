/*
 * Abstract Guice module base for SMS configuration: subclasses bind an SmsGroup, either given
 * directly or parsed from XML, under a binding annotation, so different annotations can carry
 * different groups.
 */
package com.obbedex.housekeeping.commonservice.module.sms.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.AbstractModule;
import com.obbedex.housekeeping.commonservice.module.sms.config.xml.SmsGroup;
import com.obbedex.mycommon.xml.JAXBUtil;

import java.lang.annotation.Annotation;

/**
 * 短信服务配置路由模块
 *
 */
public abstract class SmsServiceConfModule extends AbstractModule {
    /**
     * Parses serversXml into an SmsGroup with JAXB, then binds it; a null or empty string fails
     * the precondition with IllegalArgumentException before any parsing.
     */
    protected synchronized void bindPayXmlConfByAnnotation(final Class<? extends Annotation> annotation,
                                                           final String serversXml) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(serversXml), "serversXml");
        bindPayConfByAnnotation(annotation,
                (SmsGroup) JAXBUtil
                        .unmarshal(SmsGroup.class, serversXml));
    }

    /**
     * Binds the group as a fixed instance under the given annotation; a null group throws
     * IllegalArgumentException, and binding the same annotation twice makes Guice report a
     * duplicate binding.
     */
    protected synchronized void bindPayConfByAnnotation(final Class<? extends Annotation> annotation,
                                                        final SmsGroup servers) {
        Preconditions.checkArgument(servers != null, "servers");
        bind(SmsGroup.class).annotatedWith(annotation).toInstance(servers);
    }
}
