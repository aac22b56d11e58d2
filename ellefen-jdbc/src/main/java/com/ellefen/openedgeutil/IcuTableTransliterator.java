package com.ellefen.openedgeutil;

/**
 * Table transliterator for the code pages typed ICU_TABLE; their "<code page>.t" tables have the
 * same form as TABLE ones.
 */
public class IcuTableTransliterator extends TableTransliterator {
  private static String footprint = "$Revision: #1 $";

  public IcuTableTransliterator(String tableName) throws OpenEdgeException {
    // All table loading is inherited; only the type differs.
    super(tableName);
  }
}
