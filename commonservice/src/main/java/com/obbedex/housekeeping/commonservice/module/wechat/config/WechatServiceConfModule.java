/*
 * Guice module base that lets subclasses bind a WechatPayGroup under a chosen binding annotation.
 * The group is either parsed from an XML string through JAXB or supplied directly, and the XML
 * path unmarshals and then delegates to the direct binder.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.AbstractModule;
import com.obbedex.housekeeping.commonservice.module.wechat.config.xml.WechatPayGroup;
import com.obbedex.mycommon.xml.JAXBUtil;

import java.lang.annotation.Annotation;

public abstract class WechatServiceConfModule extends AbstractModule {

	protected synchronized void bindPayXmlConfByAnnotation(
			Class<? extends Annotation> annotationClass, String serversXml) {
		// Null or empty XML is rejected with IllegalArgumentException before any parsing.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(serversXml),
				"serversXml");
		WechatPayGroup servers = (WechatPayGroup) JAXBUtil.unmarshal(WechatPayGroup.class, serversXml);
		bindPayConfByAnnotation(annotationClass, servers);
	}

	protected synchronized void bindPayConfByAnnotation(
			Class<? extends Annotation> annotationClass, WechatPayGroup servers) {
		Preconditions.checkArgument(servers != null, "servers");
		// Bound as one instance, so every injection point using this annotation shares the same
		// group.
		bind(WechatPayGroup.class).annotatedWith(annotationClass).toInstance(
				servers);
	}

}
