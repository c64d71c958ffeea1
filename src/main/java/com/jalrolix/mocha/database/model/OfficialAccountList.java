/*
 * Holds a CopyOnWriteArrayList of OfficialAccount entries; getAccounts returns that same list,
 * which the class itself never assigns.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfficialAccountList implements Serializable {
	private CopyOnWriteArrayList<OfficialAccount> accounts;

	public CopyOnWriteArrayList<OfficialAccount> getAccounts() {
		return accounts;
	}
}
