/*
 * Represents one mail address with its display title. The constructor runs
 * parseOneSimpleEmailString, a small hand-written scanner that accepts only "local@domain" with
 * optional spaces or tabs around it. Each check method returns how many characters it matched from
 * a start index, with 0 meaning no match. The parser chains them by advancing one position. When
 * the parse fails, the raw input is kept as both the address and the fallback name. goodCaption
 * picks the text to show.
 */
package com.dorraria.itlp.cycii.business.mail;

import com.dorraria.itlp.cycii.business.utils.TBizUtils;

/**
 * 单个邮箱。
 */
public final class TMailAddress {

  /**
   * 邮箱地址
   */
  public final String Email;
  /**
   * 显示姓名（原始出现的）
   */
  public final String Title;

  /**
   * Holds the local part before '@' when the parse succeeds, otherwise the whole raw aEmail;
   * goodCaption falls back to it.
   */
  private final String FName; // 原始解析出来的姓名

  public TMailAddress(String aEmail, String aTitle) {
    TMailParse mParse = parseOneSimpleEmailString(aEmail);
    if (mParse != null) {
      Email = mParse.Email;
      Title = aTitle;

      FName = mParse.Name;
    }
    else {
      Email = aEmail;
      Title = aTitle;

      FName = aEmail;
    }
  }

  private static boolean isAlphaChar(char aChar) {
    return aChar >= 'a' && aChar <= 'z' || aChar >= 'A' && aChar <= 'Z';
  }

  private static boolean isDigitChar(char aChar) {
    return aChar >= '0' && aChar <= '9';
  }

  /**
   * Letters, digits and the listed symbols only; '.', '@', spaces and angle brackets are excluded,
   * which is what splits atoms and ends a scan.
   */
  private static boolean isAtextChar(char aChar) {
    return isAlphaChar(aChar) || isDigitChar(aChar) || aChar == '!' || aChar == '#' || aChar == '$' || aChar == '%' ||
      aChar == '&' || aChar == '\'' ||
      aChar == '*' || aChar == '+' || aChar == '-' || aChar == '/' || aChar == '=' || aChar == '?' ||
      aChar == '^' || aChar == '_' || aChar == '`' || aChar == '{' || aChar == '|' || aChar == '}' ||
      aChar == '~';
  }

  /**
   * Returns 1 when the character at aStart equals aChar, and 0 when it differs or aStart is past
   * the end.
   */
  private static int checkOneCharString(String aString, int aStart, char aChar) {
    if (aStart < aString.length()) {
      char mCh = aString.charAt(aStart);
      return mCh == aChar ? 1 : 0;
    }

    return 0;
  }

  private static int checkSpaceString(String aString, int aStart) {
    int mLen = 0;

    int mCount = aString.length();
    for (int i = aStart; i < mCount; i++) {
      char mCh = aString.charAt(i);
      if (mCh == ' ' || mCh == '\t') {
        mLen++;
      }
      else {
        break;
      }
    }//end of for

    return mLen;
  }

  private static int checkAtomString(String aString, int aStart) {
    int mLen = 0;

    int mCount = aString.length();
    for (int i = aStart; i < mCount; i++) {
      char mCh = aString.charAt(i);

      if (!isAtextChar(mCh)) {
        break;
      }
      mLen++;
    }//end of for

    return mLen;
  }

  /**
   * Matches atoms joined by single dots. Example "a.b..c" from 0: "a" gives 1, the dot and "b"
   * bring it to 3, and the next dot is followed by '.', so the loop stops and 3 is returned
   * without that dot. A trailing dot is not counted either, and a leading dot gives 0.
   */
  private static int checkDotAtomString(String aString, int aStart) {
    int mLen;
    int i = aStart;
    int mStrLen = aString.length();

    mLen = checkAtomString(aString, i);
    if (mLen != 0) {
      int mAllLen = mLen;
      i += mLen;
      while (i < mStrLen && aString.charAt(i) == '.') {
        i++; // 跳过'.'字符

        mLen = checkAtomString(aString, i);
        if (mLen == 0) {
          // brk for 验证asmasm..hello字符串
          break;
        }

        i += mLen;
        mAllLen += (1 + mLen); // 1为'.'.
      }//end of while

      return mAllLen;
    }

    return 0;
  }

  /**
   * Uses Title when it is non-null and non-empty, otherwise the parsed local part or raw input.
   */
  public String goodCaption() {
    return Title != null && Title.length() > 0 ? Title : FName;
  }

  public static boolean checkMailCharOfString(String aString) {
    if (!TBizUtils.isEmptyString(aString)) {
      int mCount = aString.length();
      int mAtCharNumber = 0;
      for (int i = 0; i < mCount; i++) {
        char mCh = aString.charAt(i);

        if (!isAtextChar(mCh) && mCh != '.') {
          if (mCh == '@') {
            if (++mAtCharNumber > 1) {
              return false;
            }
          }
          else {
            return false;
          }
        }//endif
      }//end of for
    }//endif

    return true;
  }

  public static TMailParse parseOneSimpleEmailString(String aString) {
    if (!TBizUtils.isEmptyString(aString)) {
      int mStart = 0;
      int mLen = checkSpaceString(aString, mStart);
      mStart += mLen;

      mLen = checkDotAtomString(aString, mStart);
      if (mLen != 0) {
        int mNameStart = mStart;
        int mNameLen = mLen;
        mStart += mLen;

        mLen = checkOneCharString(aString, mStart, '@');
        if (mLen != 0) {
          mStart += mLen;

          mLen = checkDotAtomString(aString, mStart);
          if (mLen != 0) {
            int mDomainStart = mStart;
            int mDomainLen = mLen;
            mStart += mLen;

            mLen = checkSpaceString(aString, mStart);
            mStart += mLen;

            // Any leftover character that is not space or tab, such as '>' or a stray dot, makes
            // the parse fail here.
            if (mStart == aString.length()) {
              TMailParse mResult = new TMailParse();
              // The address spans the local part, 1 for '@', and the domain, so the surrounding
              // whitespace is dropped.
              mResult.Email = aString.substring(mNameStart, mNameStart + mNameLen + 1 + mDomainLen);
              mResult.Name = aString.substring(mNameStart, mNameStart + mNameLen);
              mResult.Domain = aString.substring(mDomainStart, mDomainStart + mDomainLen);

              return mResult;
            }
          }//endif
        }//endif
      }//endif
    }//endif

    return null;
  }

  public static class TMailParse {
    public String Email;
    public String Name;
    public String Domain;
  }
}
