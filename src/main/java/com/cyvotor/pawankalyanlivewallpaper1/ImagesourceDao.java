/*
 * Maps Imagesource objects to and from the IMAGESOURCE table for greenDAO. Properties gives the
 * column indexes and names that query builders use, and createTable and dropTable hold the table's
 * SQL. bindValues writes an entity into an insert or update statement, and readKey and the
 * readEntity methods read a cursor row back, starting at a given column offset. The column order 0
 * to 5 has to match in all of these places.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table IMAGESOURCE.
 */
public class ImagesourceDao extends AbstractDao<Imagesource, Long> {

	public static final String TABLENAME = "IMAGESOURCE";

	/** Properties of entity Imagesource, for QueryBuilder. */
	public static class Properties {
		/**
		 * Index 0 is the _id column; true marks it as the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Url = new Property(1, String.class, "url", false, "URL");
		public final static Property Resized = new Property(2, int.class, "resized", false, "RESIZED");
		public final static Property Cached = new Property(3, int.class, "cached", false, "CACHED");
		public final static Property CachedLocation = new Property(4, String.class, "cachedLocation", false, "CACHED_LOCATION");
		public final static Property Ignore = new Property(5, int.class, "ignore", false, "IGNORE");
	};

	public ImagesourceDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// An INTEGER PRIMARY KEY column is SQLite's row id, so an insert that leaves _id unbound
		// gets the next id; the three int fields map to NOT NULL columns.
		db.execSQL("CREATE TABLE " + constraint + "'IMAGESOURCE' (" +
				"'_id' INTEGER PRIMARY KEY ," +
				"'URL' TEXT," +
				"'RESIZED' INTEGER NOT NULL ," +
				"'CACHED' INTEGER NOT NULL ," +
				"'CACHED_LOCATION' TEXT," +
				"'IGNORE' INTEGER NOT NULL );");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMAGESOURCE'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Imagesource entity) {
		// The statement is reused, and a null field skips its bind; clearing first makes that
		// parameter NULL rather than the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// When id is null, parameter 1 stays NULL and SQLite assigns the row id.
			stmt.bindLong(1, id);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(2, url);
		}
		// These are primitive ints, so they are always bound, which matches their NOT NULL
		// columns.
		stmt.bindLong(3, entity.getResized());
		stmt.bindLong(4, entity.getCached());

		String cachedLocation = entity.getCachedLocation();
		if (cachedLocation != null) {
			stmt.bindString(5, cachedLocation);
		}
		stmt.bindLong(6, entity.getIgnore());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset shifts every column index: with offset 3 the key is read from column 3.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Imagesource readEntity(Cursor cursor, int offset) {
		// Nullable columns are checked with isNull so that NULL becomes null instead of 0; the NOT
		// NULL int columns are read directly.
		Imagesource entity = new Imagesource(
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
			cursor.getInt(offset + 2),
			cursor.getInt(offset + 3),
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
			cursor.getInt(offset + 5)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Imagesource entity, int offset) {
		// Refills an existing object in place, using the same column mapping as the constructor
		// form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setResized(cursor.getInt(offset + 2));
		entity.setCached(cursor.getInt(offset + 3));
		entity.setCachedLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setIgnore(cursor.getInt(offset + 5));
	 }

	@Override
	protected Long updateKeyAfterInsert(Imagesource entity, long rowId) {
		// Writes SQLite's new row id back into the entity so that later update or delete calls
		// find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Imagesource entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets update() write changed fields back, as the tests do after setIgnore.
		return true;
	}

}
