/*
 * Phone-book contact carrying a list of Contact numbers. equals and hashCode look only at the set
 * of numbers, ignoring order, duplicates, id and name. isSameContact and hasSameContent compare
 * name and favorite instead, so the two kinds of test answer different questions. The nickname
 * accessors read and write groupName, so setNickname and setGroupName overwrite each other.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PhoneContact implements Serializable {
	/**
	 * Prefix that toString writes before the fields.
	 */
	private static final String label = "d";
	private String contactId = null;
	private String name = null;
	private int favorite = 0;
	private boolean isChecked = false;
	private ArrayList<Contact> contactNumbers = null;
	private String note = null;
	private String groupName = null;

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (PhoneContact.class != obj.getClass()) {
			return false;
		}
		PhoneContact other = (PhoneContact) obj;
		ArrayList<Contact> otherListNumber = other.getNumbers();
		// Two contacts are equal when their numbers form the same set, as judged by Contact's own
		// equals and hashCode.
		return sameNumbers(otherListNumber, this.getNumbers());
	}

	private boolean sameNumbers(ArrayList<Contact> contactNumbs1, ArrayList<Contact> contactNumbs2) {
		// Two null lists are equal. A null list never equals a non-null one, even an empty one.
		if (contactNumbs1 == null || contactNumbs2 == null)
			return contactNumbs1 == contactNumbs2;
		// Each direction removes the other list's elements and checks that nothing is left, so [A,
		// A, B] matches [B, A]. Both checks are needed: [A] minus [A, B] is empty, while [A, B]
		// minus [A] is not.
		HashSet<Contact> listNumberSet = new HashSet<>(contactNumbs1);
		HashSet<Contact> numberSet = new HashSet<>(contactNumbs2);
		listNumberSet.removeAll(numberSet);

		if (!listNumberSet.isEmpty())
			return false;
		listNumberSet = new HashSet<Contact>(contactNumbs2);
		numberSet = new HashSet<Contact>(contactNumbs1);
		listNumberSet.removeAll(numberSet);
		return listNumberSet.isEmpty();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null numbers give 31. Otherwise the value is 31 plus the sum of the distinct numbers'
		// hashes, so lists that are equal as sets hash alike.
		result = prime
				* result
				+ ((contactNumbers == null) ? 0 : hashNumbers(contactNumbers));
		return result;
	}

	private int hashNumbers(List<Contact> listNumber) {
		int hash = 0;
		// Duplicates are dropped before summing, so [A, A] hashes like [A], in line with equals.
		// The sum ignores order and wraps on int overflow.
		HashSet<Contact> contactNumberSet = new HashSet<>(listNumber);
		Iterator<Contact> iterator = contactNumberSet.iterator();
		while (iterator.hasNext()) {
			Contact contact = iterator.next();
			hash += contact.hashCode();
		}

		return hash;
	}

	public boolean isSameContact(Object obj) {
		if (obj == null) {
			return false;
		}
		if (PhoneContact.class != obj.getClass()) {
			return false;
		}
		PhoneContact other = (PhoneContact) obj;
		String otherName = other.getName();
		int otherFavorite = other.getFavorite();
		// Needs both names non-null and equal, and the same favorite value. Numbers are not
		// compared, and a null name never matches.
		if (this.name != null && otherName != null
				&& this.name.equals(otherName)
				&& this.favorite == otherFavorite)
			return true;
		return false;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getContactId() {
		return contactId;
	}

	public int getFavorite() {
		return favorite;
	}

	public ArrayList<Contact> getNumbers() {
		return contactNumbers;
	}

	public String getName() {
		return name;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void setNumbers(ArrayList<Contact> numbers) {
		this.contactNumbers = numbers;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(label).append(" : ")
				.append("ContactId: ").append(contactId).append(",")
				.append("Name: ").append(name).append(",").append("Favorite: ")
				.append(favorite).append(";");
		// Only the count of numbers is printed, or "null" when no list is set.
		if (contactNumbers != null) {
			sb.append("Number Size: ").append(contactNumbers.size()).append(";");
		} else {
			sb.append("Number Size: ").append("null").append(";");
		}
		return sb.toString();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** The alias (nickname) is kept as the group name: the alias_name column of ContactDao. */
	public String getNickname() {
		return groupName;
	}

	public void setNickname(String nickname) {
		this.groupName = nickname;
	}

	/** Same content as read from the device: same name and favorite value (see isSameContact). */
	public boolean hasSameContent(PhoneContact other) {
		// A null argument gives false.
		return isSameContact(other);
	}

}
