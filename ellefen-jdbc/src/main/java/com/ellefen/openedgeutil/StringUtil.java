package com.ellefen.openedgeutil;

import java.lang.reflect.Field;

/**
 * Utilities for strings and characters.
 */
public class StringUtil {

  private static String footprint = "$Revision: #1 $";

  /* internal String fields, null when they are not accessible */
  public static Field stringValueField = null;

  public static Field stringOffsetField = null;

  static {
    /*
     * get access to internal field for string value
     */
    try {
      stringValueField = String.class.getDeclaredField("value");
      stringValueField.setAccessible(true);
      stringOffsetField = String.class.getDeclaredField("offset");
      stringOffsetField.setAccessible(true);
    } catch (Exception e) {
      /*
       * if the fields are not available, leave both unset
       */
      stringValueField = null;
      stringOffsetField = null;
    }
  }
  
  /**
   * Counts the number of leading whitespace characters.
   */
  public static int countLeadingWhitespace(String data, int fromIndex) {
    int count = 0;

    for (int i = fromIndex; i < data.length(); i++) {
      if (Character.isWhitespace(data.charAt(i))) {
        count++;
      } else
        break;
    }

    return count;
  }

  /**
   * Tests if the specified character is alphanumeric (letters or digits).
   */
  public static boolean isAlphanumeric(char ch) {
    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
        || (ch >= '0' && ch <= '9')) {
      return true;
    }
    return false;
  }

  /**
   * Compares two strings ignoring upper case.
   */
  public static int compareIgnoreCase(String str1, String str2) {
    int len1 = str1.length();
    int len2 = str2.length();

    for (int i = 0; i < len1 && i < len2; ++i) {
      char ch1 = str1.charAt(i);
      char ch2 = str2.charAt(i);

      if (ch1 != ch2) {
        ch1 = Character.toUpperCase(ch1);
        ch2 = Character.toUpperCase(ch2);

        if (ch1 != ch2) {
          return (ch1 - ch2) > 0 ? 1 : -1;
        }
      }
    }

    if (len1 == len2)
      return 0;
    else if (len1 < len2)
      return -1;
    return 1;
  }

  /**
   * Compares two strings ignoring case, ordering non-alphanumeric
   * characters before alphanumeric ones.
   */
  public static int compareNatural(String str1, String str2) {
    int len1 = str1.length();
    int len2 = str2.length();

    for (int i = 0; i < len1 && i < len2; ++i) {
      char ch1 = str1.charAt(i);
      char ch2 = str2.charAt(i);

      if (ch1 != ch2) {
        char upper1 = Character.toUpperCase(ch1);
        char upper2 = Character.toUpperCase(ch2);

        if (upper1 != upper2) {
          boolean alphanum1 = isAlphanumeric(ch1);
          boolean alphanum2 = isAlphanumeric(ch2);

          if (!alphanum1 && alphanum2) {
            return -1;
          } else if (alphanum1 && !alphanum2) {
            return 1;
          } else {
            return (upper1 - upper2) > 0 ? 1 : -1;
          }
        }
      }
    }

    if (len1 == len2)
      return 0;
    else if (len1 < len2)
      return -1;
    return 1;
  }

  /**
   * Trims a string based on the specified mode: 0 trims both ends,
   * 1 leading whitespace, 2 trailing whitespace.
   */
  public static String trimByMode(String input, int mode) {
    String result = null;
    int start = 0;
    int end = 0;

    if (input != null) {
      if (mode == 0) {
        result = input.trim();
      } else {
        int length = input.length();

        if (mode == 1) {
          start = countWhitespace(input, 0, mode);
        } else if (mode == 2) {
          end = length - countWhitespace(input, 0, mode);
        }

        // Mode 2 cuts at end; an all-whitespace string gives end 0 and so an empty string.
        if (mode == 2) {
          result = input.substring(start, end);
        } else {
          result = input.substring(start);
        }
      }
    }

    return result;
  }

  /**
   * Counts trailing whitespace and control characters for mode 2,
   * otherwise leading whitespace starting at fromIndex.
   */
  public static int countWhitespace(String str, int fromIndex, int mode) {
    int count = 0;
    int strLen = str.length();

    if (mode == 2) {
      int lastIndex = strLen - 1;
      int index = fromIndex;

      if (index <= 0 && strLen > 0) {
        index = lastIndex;
      }

      while (index >= 0 && index <= lastIndex) {
        char c = str.charAt(index);

        if (!Character.isWhitespace(c) && c >= ' ') {
          break;
        }

        count++;
        index--;
      }
    }

    else {
      count = StringUtil.countLeadingWhitespace(str, fromIndex);
    }

    return count;
  }

}
