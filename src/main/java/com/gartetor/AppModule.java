/*
 * Binds the DAO interfaces to their SQLite classes and binds a named "uniqueId" string for
 * injection.
 */
package com.gartetor;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.name.Names;

/** RoboGuice 模块 (res/values/roboguice.xml 中的 roboguice_modules): 绑定各界面注入的对象 */
public class AppModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(IShelfDao.class).to(SqliteShelfDao.class);
		bind(IBookDao.class).to(SqliteBookDao.class);
		bind(String.class).annotatedWith(Names.named("uniqueId")).toProvider(new Provider<String>() {
			@Override
			public String get() {
				// As an unscoped provider this runs at each injection, so it returns the UNIQUE_ID
				// current at that moment, not at configure().
				return BaseRoboApplication.UNIQUE_ID;
			}
		});
	}
}
