package kr.belnonex.com.ffw.daemon.core.config.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Root class of Database information
 */
public class Model {
	private Map databases = new HashMap();
	private CharacterSet characterSet = null;
	private RecordFetch recordFetch = null;

	public Model() {
	}

	/**
	 * Function for Database object add
	 * 
	 * @param database
	 *            object
	 */
	public void addDataBase(DataBase database) {
		// Keyed by database name; a second database with the same name replaces the first.
		databases.put(database.getName(), database);
	}

	/**
	 * Function for Database object get. if error occurs,
	 * <code>Exception</code> object is thrown.
	 * 
	 * @param name
	 *            Database name
	 * @return Database object
	 */
	public DataBase getDataBase(String name) throws Exception {
		// Unlike the other getters, a missing name is an error: throws with the name in the
		// message instead of returning null.
		DataBase database = null;
		database = (DataBase) databases.get(name);
		if (database == null) {
			throw new Exception("Can not find the database object in model tag by "
					+ name + "\nPlease check the name you want to use");
		}
		return database;
	}

	/**
	 * Function for Database object map get.
	 * 
	 * @return Database object Map
	 */
	public Map getDataBases() {
		return databases;
	}

	/**
	 * Function for CharacterSet Object add.
	 * 
	 * @param characterSet
	 *            object
	 */
	public void addCharacterSet(CharacterSet characterSet) {
		// Stores a single value, replacing any earlier one.
		this.characterSet = characterSet;
	}

	/**
	 * Function for get CharacterSet Object.
	 * 
	 * @return CharacterSet
	 */
	public CharacterSet getCharacterSet() {
		return characterSet;
	}

	public void addRecordFetch(RecordFetch recordFetch) {
		this.recordFetch = recordFetch;
	}

	public RecordFetch getRecordFetch() {
		return recordFetch;
	}
}
