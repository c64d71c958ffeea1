/*
 * Keeps an in-memory cache of official accounts backed by OfficalAccountDao. initDatabase must run
 * before any call that reaches dbHelper, and loadItems must run before updateItem can create
 * items, because it initializes the items list. loadItems reads every account, indexes them by
 * service id and collects those in state 2 into specialItems. All lookups go through that index
 * and return null for unknown ids. updateItem either inserts an unknown id or writes a changed
 * alias or avatar back to the database.
 */
package app.message;

import android.text.TextUtils;

import app.database.OfficalAccountDao;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemCacheManager {
	private final ApplicationController application;
	private ArrayList<OfficialAccount> items;
	private ArrayList<OfficialAccount> filteredItems;
	private ArrayList<OfficialAccount> specialItems;
	private HashMap<String, OfficialAccount> itemsById;
	private OfficalAccountDao dbHelper;

	public ItemCacheManager(ApplicationController application) {
		this.application = application;
	}

	/**
	 * The account is added to the cache only when the database returned a non-negative id.
	 * Otherwise null is returned and the cache is unchanged.
	 */
	private OfficialAccount createItem(String id, String code, String value, int type, int state, int is_follow) {
		OfficialAccount officialAccount = dbHelper.createOfficalAccount(id, code, value, type, state, is_follow);
		if (officialAccount.getId() >= 0) {
			this.items.add(officialAccount);
			if (itemsById == null) {
				itemsById = new HashMap<>();
			}
			itemsById.put(officialAccount.getServiceId(), officialAccount);
			return officialAccount;
		}
		return null;
	}

	public OfficialAccount getItemById(String id) {
		// A null id, or an index that is null or empty, returns null without a lookup.
		if (itemsById != null && !itemsById.isEmpty() && id != null) {
			return itemsById.get(id);
		}
		return null;
	}

	public ArrayList<OfficialAccount> getFilteredItems() {
		return filteredItems;
	}

	/**
	 * Returns the avatar URL of the item, or null if the id is unknown.
	 */
	public String getItemValue(String id) {
		OfficialAccount item = getItemById(id);
		if (item != null) {
			return item.getAvatarUrl();
		}
		return null;
	}

	public void initDatabase() {
		dbHelper = OfficalAccountDao.getInstance(application);
	}

	public void loadItems() {
		this.filteredItems = new ArrayList<>();
		this.specialItems = new ArrayList<>();
		// A null result from the database is treated as an empty list.
		this.items = this.dbHelper.getAllOfficalAccounts();
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		// The index is rebuilt from scratch. If two accounts share a service id, the later one
		// wins in the map, while both stay in items.
		this.itemsById = new HashMap<>();
		for (OfficialAccount officialAccount : this.items) {
			this.itemsById.put(officialAccount.getServiceId(), officialAccount);
			if (officialAccount.getState() == 2) {
				this.specialItems.add(officialAccount);
			}
		}
	}

	/**
	 * Unknown ids are created with type 1. For a known id, both fields are overwritten when either
	 * a non-empty code or a non-empty value differs. Example: alias "x", avatar "u", then
	 * updateItem(id, "y", null, ...) saves alias "y" with a null avatar.
	 */
	public void updateItem(String id, String code, String value, int state, int followState) {
		OfficialAccount item = getItemById(id);
		if (item == null) {
			createItem(id, code, value, 1, state, followState);
		} else {
			String oldCode = item.getAlias();
			String oldValue = item.getAvatarUrl();
			if (!TextUtils.isEmpty(code) && !code.equals(oldCode)
					|| !TextUtils.isEmpty(value) && !value.equals(oldValue)) {
				item.setAlias(code);
				item.setAvatarUrl(value);
				saveItem(item);
			}
		}
	}

	public OfficialAccount getOfficialAccount(String id) {
		return getItemById(id);
	}

	public OfficialAccount findOfficialAccount(String id) {
		return getItemById(id);
	}

	public void updateOfficialAccount(OfficialAccount item) {
		if (item != null) {
			saveItem(item);
		}
	}

	/** The avatar of the official account with this id, or null when it is not known. */
	public String getAvatarUrl(String id) {
		OfficialAccount item = getItemById(id);
		return item == null ? null : item.getAvatarUrl();
	}

	public String findAvatarUrl(String id) {
		return getAvatarUrl(id);
	}

	public String getOfficialAvatarUrl(String id) {
		return getAvatarUrl(id);
	}

	/**
	 * Like the other avatar getters, this returns the avatar URL stored under the id.
	 */
	public String getUrlSuggestGroup(String id) {
		return getAvatarUrl(id);
	}

	/**
	 * The list is stored by reference, and getFilteredItems returns that same list.
	 */
	public void setFilteredItems(ArrayList<OfficialAccount> items) {
		this.filteredItems = items;
	}

	/**
	 * Writes only to the database. The cached object is the same instance the caller changed, so
	 * the cache already reflects the update.
	 */
	public void saveItem(OfficialAccount item) {
		dbHelper.updateOfficalAccount(item);
	}

	public interface ItemListListener {
		void onItemsLoaded(ArrayList<OfficialAccount> items);

		void onError(int errorCode, String message);
	}

	public interface ProgressListener {
		void onProgress(int progress);

		void onComplete();
	}

	public interface ErrorListener {
		void onCancel();

		void onError(int code, String message);
	}

	public interface ThreadResultListener {
		void onSuccess(ThreadModel threadModel);

		void onFailure(int errorCode, String message);
	}
}
