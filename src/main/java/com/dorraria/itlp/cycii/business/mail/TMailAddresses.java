/*
 * Keeps an ordered list of TMailAddress entries, which may hold duplicates until removeDuplicates
 * runs. Adding from another collection or from an array adds the same entry references, not new
 * addresses. TMail and TMailContent use clearAndAddMailAddress to copy their lists.
 */
package com.dorraria.itlp.cycii.business.mail;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 多个邮箱地址。
 */
public final class TMailAddresses {
  /**
   * addMailAddress and addMailAddresses(TMailAddresses) skip a null argument; the array overload
   * adds each element exactly as given.
   */
  private ArrayList<TMailAddress> FList = new ArrayList<TMailAddress>(4);

  public TMailAddresses() {
  }

  /**
   * Gets a new list holding the same entries as aAddresses; a null argument gives an empty list.
   */
  public TMailAddresses(TMailAddresses aAddresses) {
    this();
    addMailAddresses(aAddresses);
  }

  public int count() {
    return FList.size();
  }

  public TMailAddress at(int aIndex) {
    return FList.get(aIndex);
  }

  public void clear() {
    FList.clear();
  }

  public boolean isEmpty() {
    return FList.size() == 0;
  }

  public void addMail(String aEmail, String aTitle) {
    TMailAddress mAddress = new TMailAddress(aEmail, aTitle);
    FList.add(mAddress);
  }

  public void addMailAddress(TMailAddress aMailAddress) {
    if (aMailAddress != null) {
      FList.add(aMailAddress);
    }
  }

  public void addMailAddresses(TMailAddresses aMailAddresses) {
    if (aMailAddresses != null) {
      FList.addAll(aMailAddresses.FList);
    }
  }

  public void addMailAddresses(TMailAddress[] aArray) {
    if (aArray != null) {
      for (TMailAddress mAddress : aArray) {
        FList.add(mAddress);
      }
    }
  }

  /**
   * Clears first, so passing this same object leaves it empty.
   */
  public void clearAndAddMailAddress(TMailAddresses aMailAddresses) {
    clear();
    addMailAddresses(aMailAddresses);
  }

  public void clearAndAddMailAddress(TMailAddress[] aArray) {
    clear();
    addMailAddresses(aArray);
  }

  public TMailAddress[] toArray() {
    TMailAddress[] mArray = new TMailAddress[FList.size()];
    return FList.toArray(mArray);
  }

  public String goodCaption() {
    StringBuilder mSb = new StringBuilder(FList.size() * 16);
    for (TMailAddress mMailAddress : FList) {
      if (mSb.length() > 0) {
        mSb.append("; ");
      }
      mSb.append(mMailAddress.goodCaption());
    }

    return mSb.toString();
  }

  /**
   * 删除重复的邮箱地址
   */
  public void removeDuplicates() {
    // Keeps the first entry for each Email, comparing exact, case-sensitive strings, and keeps the
    // original order. Example: [a@x (Ann), b@x, a@x (Anna)] becomes [a@x (Ann), b@x].
    ArrayList<TMailAddress> mList = new ArrayList<TMailAddress>(FList.size());
    HashSet<String> mSet = new HashSet<String>(FList.size());
    for (TMailAddress mAddress : FList) {
      if (!mSet.contains(mAddress.Email)) {
        mSet.add(mAddress.Email);
        mList.add(mAddress);
      }
    }

    FList.clear();
    FList.addAll(mList);
  }

  /**
   * A separate type from TMailAddress.TMailParse; parseOneSimpleEmailString returns the
   * TMailAddress one.
   */
  public static class TMailParse {
    public String Email;
    public String Name;
    public String Domain;
  }
}
