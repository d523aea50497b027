/*
 * Immutable, ordered sequence of resource ids that addresses a resource, such as a folder id
 * followed by an item id. New paths come from copying, slicing (parent, leftPath) or appending,
 * and an existing array is never changed. A path can be shown as an escaped backslash-separated
 * string, tested as a prefix of another, or serialized to Base64 text behind a fixed tag; the list
 * and array helpers apply that codec to each element.
 */
package com.dorraria.itlp.cycii.business.type;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**资源路径*/
public final class TResPath {

    /**
     * The ids are copied, so later writes to the caller's array cannot alter this path; null or no
     * arguments give an empty path.
     */
    public TResPath(final TResId... aResIds) {
        if (aResIds == null || aResIds.length == 0) {
            FResIds = new TResId[0];
        } else {
            FResIds = new TResId[aResIds.length];
            System.arraycopy(aResIds, 0, FResIds, 0, aResIds.length);
        }
    }

    @Override
    public int hashCode() {
        int mHashCode = FHashCode;
        // The hash is computed once from the ids and cached; as in TResId, a real value of 0 is
        // recomputed each time.
        if (mHashCode == 0) {
            int prime = 31;
            mHashCode = 1;
            mHashCode = prime * mHashCode + Arrays.hashCode(FResIds);
            FHashCode = mHashCode;
        }
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean mResult;
        if (this == obj) {
            mResult = true;
        } else if (obj == null) {
            mResult = false;
        } else if (getClass() != obj.getClass()) {
            mResult = false;
        } else {
            // Paths are equal when they hold the same ids in the same order, compared element by
            // element with TResId.equals, nulls included.
            mResult = equalsPath(this, (TResPath) obj);
        }
        return mResult;
    }

    @Override
    public String toString() {
        String mResult;
        // Each id gets a leading backslash and is then escaped, a null id leaves only its
        // backslash, and an empty path prints as one backslash. E.g. (MailFolder, "in"), (Mail,
        // "5") prints as backslash, folder title, :in, backslash, mail title, :5.
        if (FResIds.length > 0) {
            StringBuilder mSb = new StringBuilder(FResIds.length * 256);
            for (TResId mResId : FResIds) {
                mSb.append('\\');
                if (mResId != null) {
                    mSb.append(escapePathItem(mResId.toString()));
                }
            }
            mResult = mSb.toString();
        } else {
            mResult = "\\";
        }
        return mResult;
    }

    public static TResPath pathOfAppend(final TResPath aPath, final TResId... aResIds) {
        // A null base path counts as empty, so the result holds only the appended ids.
        return aPath == null ? new TResPath(aResIds) : aPath.append(aResIds);
    }

    public static TResId lastOfPath(final TResPath aPath) {
        return aPath == null ? null : aPath.last();
    }

    public static boolean equalsPath(final TResPath aPathLeft, final TResPath aPathRight) {
        boolean mResult;
        if (aPathLeft == aPathRight) {
            mResult = true;
        } else if (aPathLeft == null) {
            mResult = false;
        } else if (aPathRight == null) {
            mResult = false;
        } else {
            mResult = Arrays.equals(aPathLeft.FResIds, aPathRight.FResIds);
        }
        return mResult;
    }

    /**空路径包含任意路径*/
    public static boolean isContainPath(final TResPath aLeft, final TResPath aRight) {
        // aLeft must be a prefix of aRight. A null or empty left contains everything; otherwise an
        // empty or shorter right is rejected, and each left id must equal the right id at the same
        // index. E.g. A,B contains A,B and A,B,C but not A or A,C.
        boolean mResult = true;
        if (aLeft == aRight) {
            mResult = true;
        } else if (aLeft == null || aLeft.count() == 0) {
            mResult = true;
        } else if (aRight == null || aRight.count() == 0) {
            mResult = false;
        } else if (aRight.count() < aLeft.count()) {
            mResult = false;
        } else {
            for (int i = 0, count = aLeft.count(); i < count; i++) {
                if (!TResId.equalsId(aLeft.at(i), aRight.at(i))) {
                    mResult = false;
                    break;
                }
            }
        }
        return mResult;
    }

    public static String encodeToString(final TResPath aPath) {
        int mCount = aPath == null ? 0 : aPath.count();

        ByteArrayOutputStream mByteStream = new ByteArrayOutputStream(mCount * 512 + 32);
        Base64OutputStream mBase64Stream = new Base64OutputStream(mByteStream, Base64.DEFAULT);
        DataOutputStream mStream = new DataOutputStream(mBase64Stream);
        String mResult = null;
        try {
            // The tag goes into the raw byte stream ahead of the Base64 body, so the text starts
            // with the tag in clear and decodeFromString can check it without decoding.
            mByteStream.write(FEncodeStringMagicTag);
            // After the tag come an int count and then, for each id, a marker byte (0 for a null
            // id, 1 otherwise), the type's enum name and the id, both as modified UTF-8. The enum
            // name, not the localized title, keeps the text independent of language.
            mStream.writeInt(mCount);
            for (int i = 0; i < mCount; i++) {
                TResId mResId = aPath.at(i);
                if (mResId == null) {
                    mStream.writeByte(0);
                } else {
                    mStream.writeByte(1);
                    mStream.writeUTF(mResId.Type.name());
                    mStream.writeUTF(mResId.Id);
                }
            }
            // Closing flushes the Base64 stream's last block and padding into the buffer; reading
            // the buffer before this would cut the text short.
            mStream.close();
            mResult = mByteStream.toString("US-ASCII");
        } catch (IOException e) {
            // 忽略后继处理
        }
        // The result is null only when writing fails; a null path still yields the tag and a zero
        // count.
        return mResult;
    }

    public static TResPath decodeFromString(final String aStr) {
        TResPath mResult = null;
        if (!(aStr == null || aStr.length() == 0)) {
            ByteArrayInputStream mByteStream = new ByteArrayInputStream(aStr.getBytes());
            Base64InputStream mBase64Stream = new Base64InputStream(mByteStream, Base64.DEFAULT);
            DataInputStream mStream = new DataInputStream(mBase64Stream);
            try {
                byte[] mMagicTag = new byte[FEncodeStringMagicTag.length];
                // The tag is read straight from the byte stream before the Base64 stream consumes
                // anything, so the bytes left are exactly the encoded body.
                mByteStream.read(mMagicTag);
                if (Arrays.equals(FEncodeStringMagicTag, mMagicTag)) {
                    int mCount = mStream.readInt();
                    // A count of zero or less yields null, so a null or empty path encoded by
                    // encodeToString decodes back to null, not to an empty path.
                    if (mCount > 0) {
                        TResId[] mResIdArray = new TResId[mCount];
                        for (int i = 0; i < mCount; i++) {
                            // Any marker other than 1 leaves that slot null, which matches the 0
                            // written for null ids.
                            if (mStream.readByte() == 1) {
                                TResType mType = TResType.valueOf(TResType.class, mStream.readUTF());
                                String mId = mStream.readUTF();
                                mResIdArray[i] = new TResId(mType, mId);
                            }
                        }
                        mResult = new TResPath(mResIdArray);
                    }
                }
            } catch (IOException e) {
                // 忽略后继处理
            } finally {
                if (mStream != null) {
                    try {
                        mStream.close();
                    } catch (IOException e) {
                        // 忽略后继处理
                    }
                }
            }
        }
        return mResult;
    }

    public static String encodeResIdToString(final TResId aResId) {
        return aResId == null ? encodeToString((TResPath) null) : encodeToString(new TResPath(aResId));
    }

    public static TResId decodeResIdFromString(final String aStr) {
        TResPath mPath = decodeFromString(aStr);
        // The id is returned only when the decoded path has exactly one element; longer paths and
        // failed decodes give null.
        return mPath != null && mPath.count() == 1 ? mPath.last() : null;
    }

    public static String[] encodePathList(final List<TResPath> aPathList) {
        int mCount = aPathList == null ? 0 : aPathList.size();
        // A null list gives an empty array; a null element becomes the zero-count encoding, which
        // decodes back to null.
        String[] mResult = new String[mCount];
        if (mCount != 0) {
            for (int i = 0; i < mCount; i++) {
                mResult[i] = encodeToString(aPathList.get(i));
            }
        }
        return mResult;
    }

    public static List<TResPath> decodePathList(final String[] aStrArray) {
        final int mCount = aStrArray == null ? 0 : aStrArray.length;
        List<TResPath> mResult = new ArrayList<TResPath>(mCount);
        if (mCount != 0) {
            for (int i = 0; i < mCount; i++) {
                mResult.add(decodeFromString(aStrArray[i]));
            }
        }
        return mResult;
    }

    public static void decodePathList(final List<TResPath> aList, final String[] aStrArray) {
        final int mCount = aStrArray == null ? 0 : aStrArray.length;
        if (mCount != 0) {
            for (int i = 0; i < mCount; i++) {
                // Appends to the caller's list without clearing it; aList must be non-null
                // whenever the array has elements.
                aList.add(decodeFromString(aStrArray[i]));
            }
        }
    }

    public static String[] encodePathArray(final TResPath[] aPaths) {
        int mCount = aPaths == null ? 0 : aPaths.length;
        String[] mResult = new String[mCount];
        if (mCount != 0) {
            for (int i = 0; i < mCount; i++) {
                mResult[i] = encodeToString(aPaths[i]);
            }
        }
        return mResult;
    }

    public static TResPath[] decodePathArray(final String[] aStrArray) {
        final int mCount = aStrArray == null ? 0 : aStrArray.length;
        TResPath[] mResult = new TResPath[mCount];
        if (mCount != 0) {
            for (int i = 0; i < mCount; i++) {
                mResult[i] = decodeFromString(aStrArray[i]);
            }
        }
        return mResult;
    }

    public static String escapePathItem(final String aItem) {
        String mResult;
        // A backslash becomes %5C and a percent sign is doubled, so item text cannot be read as a
        // separator. Control characters inside the range tested below become % plus two hex digits
        // (a tab becomes %09), and all other characters, spaces included, pass through.
        if (aItem == null || aItem.length() == 0) {
            mResult = "";
        } else {
            StringBuilder mSb = new StringBuilder(aItem.length() * 2);
            for (int i = 0; i < aItem.length(); i++) {
                char mCh = aItem.charAt(i);
                switch (mCh) {
                    case '\\':
                        mSb.append(String.format("%%%02X", (int) mCh));
                        break;
                    case '%':
                        mSb.append("%%");
                        break;
                    case ' ':
                        mSb.append(mCh);
                        break;
                    default:
                        if (mCh > 0x00 && mCh < 0x1f) {
                            mSb.append(String.format("%%%02X", (int) mCh));
                        } else {
                            mSb.append(mCh);
                        }
                        break;
                }
            }
            mResult = mSb.toString();
        }
        return mResult;
    }

    /**
     * Clear-text prefix that marks strings made by encodeToString.
     */
    private static final byte[] FEncodeStringMagicTag = { 'R', 'e', 's', 'P', 'a', 't', 'h', ' ', '0', '0' };

    private int FHashCode;

    private final TResId[] FResIds;

    /**
     * Slice constructor for parent and leftPath: it copies aCount ids starting at aStart, so the
     * new path shares no array with its source.
     */
    private TResPath(final int aStart, final int aCount, final TResId[] aResIds) {
        FResIds = new TResId[aCount];
        System.arraycopy(aResIds, aStart, FResIds, 0, aCount);
    }

    private TResPath(final TResId[] aResIds, final TResId aResId) {
        FResIds = new TResId[aResIds.length + 1];
        System.arraycopy(aResIds, 0, FResIds, 0, aResIds.length);
        FResIds[aResIds.length] = aResId;
    }

    private TResPath(final TResId[] aResIds1, final TResId[] aResIds2) {
        FResIds = new TResId[aResIds1.length + aResIds2.length];
        System.arraycopy(aResIds1, 0, FResIds, 0, aResIds1.length);
        System.arraycopy(aResIds2, 0, FResIds, aResIds1.length, aResIds2.length);
    }

    public int count() {
        return FResIds.length;
    }

    public TResId at(final int aIndex) {
        return FResIds[aIndex];
    }

    public TResId last() {
        int mLength = FResIds.length;
        return mLength <= 0 ? null : FResIds[mLength - 1];
    }

    public TResPath parent() {
        // Drops the last id. A path of one id or none has no parent and returns null; e.g. A,B,C
        // gives A,B, and A gives null.
        return FResIds.length <= 1 ? null : new TResPath(0, FResIds.length - 1, FResIds);
    }

    public TResPath leftPath(final int aLength) {
        TResPath mPath;
        // Keeps the first aLength ids. Zero or a negative length gives null, and a length at or
        // beyond count returns this same object, which immutability permits.
        if (aLength <= 0) {
            mPath = null;
        } else if (aLength < FResIds.length) {
            mPath = new TResPath(0, aLength, FResIds);
        } else {
            mPath = this;
        }
        return mPath;
    }

    public TResPath append(final TResId aResId) {
        return new TResPath(FResIds, aResId);
    }

    public TResPath append(final TResId... aResIds) {
        return new TResPath(FResIds, aResIds);
    }
}
