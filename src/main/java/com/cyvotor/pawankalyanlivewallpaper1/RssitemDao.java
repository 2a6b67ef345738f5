/*
 * Maps Rssitem objects to and from the RSSITEM table for greenDAO. Properties names the columns
 * for query builders, and createTable and dropTable hold the SQL. bindValues writes an entity into
 * a reused statement, and readKey and the readEntity methods read a cursor row from a column
 * offset. Every field is nullable, so each one is bound or read only after a null check.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table RSSITEM.
 */
public class RssitemDao extends AbstractDao<Rssitem, Long> {

	public static final String TABLENAME = "RSSITEM";

	/** Properties of entity Rssitem, for QueryBuilder. */
	public static class Properties {
		/**
		 * Index 0 is the _id key column; the other four are plain text columns at indexes 1 to 4.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Url = new Property(1, String.class, "url", false, "URL");
		public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
		public final static Property PubDate = new Property(3, String.class, "pubDate", false, "PUB_DATE");
		public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
	};

	public RssitemDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// No column but _id has a constraint, so a row may hold NULL in any text field; an insert
		// with no id gets the next row id.
		db.execSQL("CREATE TABLE " + constraint + "'RSSITEM' (" +
				"'_id' INTEGER PRIMARY KEY ," +
				"'URL' TEXT," +
				"'TITLE' TEXT," +
				"'PUB_DATE' TEXT," +
				"'DESCRIPTION' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RSSITEM'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Rssitem entity) {
		// Without clearing, a null field would keep the value bound for the previous entity,
		// because a null field skips its bind.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		// Each field is bound only when it is non-null; a field left unbound is stored as NULL.
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(2, url);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(3, title);
		}

		String pubDate = entity.getPubDate();
		if (pubDate != null) {
			stmt.bindString(4, pubDate);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(5, description);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset shifts every index, so with offset 2 the key is read from column 2.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Rssitem readEntity(Cursor cursor, int offset) {
		// isNull turns a NULL column into null; getString on it would not tell the two apart as
		// clearly.
		Rssitem entity = new Rssitem(
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Rssitem entity, int offset) {
		// Refills an existing object with the same mapping as the constructor form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPubDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	 }

	@Override
	protected Long updateKeyAfterInsert(Rssitem entity, long rowId) {
		// Copies SQLite's new row id into the entity so that later updates and deletes address its
		// row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Rssitem entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets update() write changed fields back to an existing row.
		return true;
	}

}
