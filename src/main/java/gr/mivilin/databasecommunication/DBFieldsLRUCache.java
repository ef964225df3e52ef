/*
 * Synchronized wrapper around an Android LruCache of DBField entries, keyed by table and column
 * joined with a space. It holds at most maxSize entries, evicting the least recently used beyond
 * that.
 */
package gr.mivilin.databasecommunication;

import android.util.LruCache;

public class DBFieldsLRUCache 
{
	private LruCache<String, DBField>	db_fields_cache;
	
	public DBFieldsLRUCache(int maxSize)
	{
		db_fields_cache = new LruCache<String, DBField>(maxSize) ;
	}
	
	public synchronized DBField get(String tableName,String fieldName)
	{
		String fieldKey=tableName + " " + fieldName;
		return db_fields_cache.get(fieldKey);
	}
	
	public synchronized void put(String tableName,String fieldName, boolean exists)
	{
		String fieldKey=tableName + " " + fieldName;
		DBField cachedFieldValue=db_fields_cache.get(fieldKey);
		// An existing entry is kept, so a later put with a different exists value changes nothing
		// until remove or clear.
		if(cachedFieldValue==null)
		{
			db_fields_cache.put(fieldKey, new DBField(tableName, fieldName, exists));
		}
	}
	
	public synchronized DBField remove(String tableName,String fieldName)
	{
		String fieldKey=tableName + " " + fieldName;
		return db_fields_cache.remove(fieldKey);
	}
	
	public synchronized void clear()
	{
		int maxSize=db_fields_cache.maxSize();
		// Swaps in an empty cache with the same capacity.
		db_fields_cache = new LruCache<String, DBField>(maxSize) ;
	}
	
}
