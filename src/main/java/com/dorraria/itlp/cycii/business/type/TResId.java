/*
 * Immutable resource identity made of a type and a string id. Two ids are equal when their types
 * are the same constant and their id strings are equal, and either string may be null. TResPath
 * compares and hashes its ids through equals and hashCode.
 */
package com.dorraria.itlp.cycii.business.type;

import java.util.UUID;

public final class TResId {
    /**
     * Cached hash where 0 means not yet computed, so an id whose real hash is 0 is recomputed on
     * every call.
     */
    private int FHashCode;

    public final TResType Type;

    public final String Id;

    @Override
    public int hashCode() {
        int mHashCode = FHashCode;
        if (mHashCode == 0) {
            int prime = 31;
            mHashCode = 1;
            mHashCode = prime * mHashCode + (Id == null ? 0 : Id.hashCode());
            mHashCode = prime * mHashCode + (Type == null ? 0 : Type.hashCode());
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
            mResult = isEquals((TResId) obj);
        }
        return mResult;
    }

    @Override
    public String toString() {
        String mResult;
        if (Type == null) {
            // A null type prints as ?: followed by the id. Otherwise the type's localized title is
            // used, e.g. Mail with id 42 prints as the Mail title, a colon, then 42.
            mResult = "?:" + Id;
        } else {
            mResult = String.format("%s:%s", Type.toString(), Id);
        }
        return mResult;
    }

    public TResId(final TResType aType, final String aId) {
        Type = aType;
        Id = aId;
    }

    public TResId(final TResType aType, final int aId) {
        Type = aType;
        // Numeric ids are stored as decimal text, so new TResId(Mail, 7) equals new TResId(Mail,
        // "7").
        Id = Integer.toString(aId);
    }

    public static TResId createResIdOfUuid(final TResType aType) {
        // Builds a fresh id from a random UUID string.
        String mId = UUID.randomUUID().toString();
        return mId == null ? null : new TResId(aType, mId);
    }

    public static boolean isResType(final TResId aResId, final TResType aResType) {
        return aResId != null && aResId.isResType(aResType);
    }

    public static boolean equalsId(final TResId aLeft, final TResId aRight) {
        boolean mResult;
        if (aLeft == aRight) {
            mResult = true;
        } else if (aLeft == null) {
            mResult = false;
        } else if (aRight == null) {
            mResult = false;
        } else {
            mResult = aLeft.isEquals(aRight);
        }
        return mResult;
    }

    public boolean isResType(final TResType aResType) {
        return aResType != null && aResType == Type;
    }

    public boolean isEquals(final TResId aResId) {
        boolean mResult;
        if (this == aResId) {
            mResult = true;
        } else if (aResId == null) {
            mResult = false;
        } else if (Type != aResId.Type) {
            mResult = false;
        } else if (Id == null) {
            mResult = (aResId.Id == null);
        } else {
            mResult = Id.equals(aResId.Id);
        }
        return mResult;
    }
}
