// Stand-in for the maker's framework: Guice modules for the database (DataSource from db/db.conf.xml) and the DAO layer.
package com.obbedex.comservice.core.guice.factory;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.obbedex.dal.db.DaoFactory;
import com.obbedex.dal.intergration.guice.DalShardModule;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.w3c.dom.Document;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

public class DBModuleFactory {

	public static final String DB_CONF = "db/db.conf.xml";

	/** Binds javax.sql.DataSource from the classpath file db/db.conf.xml: {@code <db><driver/><url/><user/><password/></db>}. */
	public static final Module BASE_MODULE_DB_XML_CONF = new AbstractModule() {
		@Provides
		@Singleton
		DataSource dataSource() throws Exception {
			try (InputStream in = DBModuleFactory.class.getClassLoader().getResourceAsStream(DB_CONF)) {
				if (in == null)
					throw new IllegalStateException("Missing " + DB_CONF + " on the classpath");
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				DriverManagerDataSource ds = new DriverManagerDataSource(text(doc, "url"), text(doc, "user"), text(doc, "password"));
				ds.setDriverClassName(text(doc, "driver"));
				return ds;
			}
		}
	};

	/** DaoFactory over the bound DataSource, and the entity class set the DAO modules add to. */
	public static final Module BASE_MODULE_DAL_SHARD = new AbstractModule() {
		@Override
		protected void configure() {
			bind(DaoFactory.class).in(Singleton.class);
			DalShardModule.createEntityClassMutilbinder(binder());
		}
	};

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
