// Stand-in for the maker's framework: JAXB unmarshalling of a classpath XML resource.
package com.obbedex.mycommon.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JAXBUtil {

	public static Object unmarshal(Class<?> cls, String resource) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try (InputStream in = (cl != null ? cl : JAXBUtil.class.getClassLoader()).getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalArgumentException("not on classpath: " + resource);
			}
			return JAXBContext.newInstance(cls).createUnmarshaller().unmarshal(in);
		} catch (JAXBException | IOException e) {
			throw new IllegalStateException("cannot read " + resource, e);
		}
	}
}
