/*
 * Checks contact resource paths and forwards each request to the TCyCenterSever singleton, passing
 * the account id taken from the last element of the path's account prefix. Every method first
 * resets aError to ok. On an invalid path, it sets ParamError and returns null; the Boolean
 * methods therefore return null rather than false, and unboxing that result into a boolean throws.
 * Some methods require a specific path type and take the target's id from the path's last element,
 * while others accept any path that has an account prefix.
 */
package com.dorraria.itlp.cycii.business.contact;

import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.List;

final class TPackageServerOpertion
{
    /**
     * The path must be a contact folder path that also resolves to an account prefix.
     */
    static List<TContactGroup> getAllContactGroupList(TResPath aPath, TError aError)
    {
        TError.makeOk(aError);
        if(!TResPathUtils.isContactFolderPath(aPath))
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        else
        {
            final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
            if(mAccountPath == null)
            {
                // 参数错误 ...
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }

            // For example, if the account element's id is "7", the server is asked for the groups
            // of account "7"; the folder's own id is not sent.
            return TCyCenterSever.instance().getAllContactGroupList(mAccountPath.last().Id, aError);
        }
    }

    /**
     * No path-type check is made here, and searchText is passed to the server unchanged.
     */
    static List<TContactLetter> getAllContactList(TResPath aPath, String searchText, TError aError)
    {
        TError.makeOk(aError);
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if(mAccountPath == null)
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        return TCyCenterSever.instance().getAllContactList(mAccountPath.last().Id, searchText, aError);
    }

    /**
     * groupIds and contactsIds are passed through as given; their format is left to the server.
     */
    static List<TContact> getContactListByGroupIds(TResPath aPath, String groupIds, String contactsIds, TError aError)
    {
        TError.makeOk(aError);
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if(mAccountPath == null)
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        return TCyCenterSever.instance().getContactListByGroupIds(mAccountPath.last().Id, groupIds, contactsIds, aError);
    }

    /**
     * The path must end in a Contact element, whose id is sent together with the account id.
     */
    static TContact getContactById(TResPath aPath, TError aError)
    {
        TError.makeOk(aError);
        if(!TResPathUtils.isContactPath(aPath))
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        else
        {
            final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
            if(mAccountPath == null)
            {
                // 参数错误 ...
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }

            return TCyCenterSever.instance().getContactById(mAccountPath.last().Id, aPath.last().Id, aError);
        }
    }

    /**
     * The path must end in a ContactGroup element, whose id is used as the group id.
     */
    static TContactGroup getContactGroupById(TResPath aPath, TError aError)
    {
        TError.makeOk(aError);
        if(!TResPathUtils.isContactGroupPath(aPath))
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        else
        {
            final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
            if(mAccountPath == null)
            {
                // 参数错误 ...
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }

            return TCyCenterSever.instance().getContactGroupById(mAccountPath.last().Id, aPath.last().Id, aError);
        }
    }

    /**
     * Only the account prefix is checked; mContactGroup and contactsIds reach the server as given.
     */
    static Boolean addContactGroup(TResPath aPath, TContactGroup mContactGroup, String contactsIds, TError aError)
    {
        TError.makeOk(aError);
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if(mAccountPath == null)
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        return TCyCenterSever.instance().addContactGroup(mAccountPath.last().Id, mContactGroup, contactsIds, aError);
    }

    static Boolean addContact(TResPath aPath, TContact mContact, TError aError)
    {
        TError.makeOk(aError);
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if(mAccountPath == null)
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        return TCyCenterSever.instance().addContact(mAccountPath.last().Id, mContact, aError);
    }

    /**
     * The id list string is passed through unparsed; an empty or malformed list is left to the
     * server to handle.
     */
    static Boolean batDeleteContact(TResPath aPath, String contactsIds, TError aError)
    {
        TError.makeOk(aError);
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if(mAccountPath == null)
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        return TCyCenterSever.instance().batDeleteContact(mAccountPath.last().Id, contactsIds, aError);
    }

    static Boolean batDeleteContactGroups(TResPath aPath, String groupIds, TError aError)
    {
        TError.makeOk(aError);
        final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if(mAccountPath == null)
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        return TCyCenterSever.instance().batDeleteContactGroups(mAccountPath.last().Id, groupIds, aError);
    }

    /**
     * The group comes from the path's last element, so the contacts are removed from that group
     * rather than from the account.
     */
    static Boolean batDeleteContactGroupContacts(TResPath aPath, String contactsIds, TError aError)
    {
        TError.makeOk(aError);
        if(!TResPathUtils.isContactGroupPath(aPath))
        {
            // 参数错误 ...
            return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
        }
        else
        {
            final TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
            if(mAccountPath == null)
            {
                // 参数错误 ...
                return TError.makeError(null, aError, TErrorCode.ParamError, null, null);
            }

            return TCyCenterSever.instance().batDeleteContactGroupContacts(mAccountPath.last().Id, aPath.last().Id, contactsIds, aError);
        }
    }
}
