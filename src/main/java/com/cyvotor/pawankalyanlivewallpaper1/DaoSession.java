/*
 * Holds one ImagesourceDao and one RssitemDao over a shared database. Each DAO gets its own copy
 * of the master's configuration, so its identity scope (the cache of loaded entities by key)
 * belongs to this session alone. clear empties both caches, so later loads read their rows from
 * the database again.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/** The DAOs of one session, each with its identity scope. */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig imagesourceDaoConfig;
	private final DaoConfig rssitemDaoConfig;

	private final ImagesourceDao imagesourceDao;
	private final RssitemDao rssitemDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		super(db);

		// Cloning leaves the master's shared configuration untouched, so each new session starts
		// with an empty identity scope of the requested type.
		imagesourceDaoConfig = daoConfigMap.get(ImagesourceDao.class).clone();
		imagesourceDaoConfig.initIdentityScope(type);

		rssitemDaoConfig = daoConfigMap.get(RssitemDao.class).clone();
		rssitemDaoConfig.initIdentityScope(type);

		imagesourceDao = new ImagesourceDao(imagesourceDaoConfig, this);
		rssitemDao = new RssitemDao(rssitemDaoConfig, this);

		// Mapping each entity class to its DAO lets the session's generic entity methods find the
		// right table.
		registerDao(Imagesource.class, imagesourceDao);
		registerDao(Rssitem.class, rssitemDao);
	}

	public void clear() {
		imagesourceDaoConfig.getIdentityScope().clear();
		rssitemDaoConfig.getIdentityScope().clear();
	}

	public ImagesourceDao getImagesourceDao() {
		return imagesourceDao;
	}

	public RssitemDao getRssitemDao() {
		return rssitemDao;
	}

}
