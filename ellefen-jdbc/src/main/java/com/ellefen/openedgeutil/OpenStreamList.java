package com.ellefen.openedgeutil;

import java.util.ArrayList;

/**
 * A growable list of objects in insertion order: the open streams of a result set, the rows of a
 * RowBuffer, the table references of a parsed query.
 */
public class OpenStreamList<E> {
  private static String footprint = "$Revision: #1 $";

  private final ArrayList<E> items = new ArrayList<E>();

  /**
   * null items and duplicates are kept as given.
   */
  public void add(E item) {
    items.add(item);
  }

  /**
   * index is 0-based.
   */
  public E get(int index) {
    // An index outside 0..size()-1 throws IndexOutOfBoundsException.
    return items.get(index);
  }

  /**
   * The same as get.
   */
  public E getItem(int index) {
    return items.get(index);
  }

  public int size() {
    return items.size();
  }
}
