/*
 * Classifies a resource path by the exact sequence of resource types in its segments. Each public
 * check passes the full path length to a private check. That check tests the type of the last
 * segment within the length, then calls the check for the parent kind with the length reduced by
 * one. The chain ends at inner_isRootPath, which needs the remaining length to be zero, so these
 * checks match only when the whole path fits the expected sequence. The exceptions are
 * isContainAccountPath, which checks just the first two segments, and the contact check, which
 * looks only at the last segment.
 */
package com.dorraria.itlp.cycii.business.utils;

import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

/**
 * 资源路径工具
 */
public final class TResPathUtils{
	
	/** 是否为根路径 */
	public static boolean isRootPath(TResPath aPath){
		// True for a null path or a path with no segments.
		return inner_isRootPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为配置项路径 */
	public static boolean isConfigItemPath(TResPath aPath){
		// Matches exactly ConfigFolder then ConfigItem, a path of length 2.
		return inner_isConfigItemPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为配置集路径 */
	public static boolean isConfigFolderPath(TResPath aPath){
		return inner_isConfigFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为用户路径 */
	public static boolean isAccountPath(TResPath aPath){
		// Matches exactly AccountFolder then Account, a path of length 2.
		return inner_isAccountPath(aPath, lengthOfPath(aPath));
	}
	
	/** 路径中是否包含用户路径 */
	public static boolean isContainAccountPath(TResPath aPath){
		// Checks only the first two segments, AccountFolder then Account; any later segments are
		// ignored.
		int mLen = lengthOfPath(aPath);
		if(mLen < 2){
			return false;
		}
		return inner_isAccountPath(aPath, 2);
	}
	
	/** 是否为用户文件夹路径 */
	public static boolean isAccountFolderPath(TResPath aPath){
		return inner_isAccountFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 从路径中获取用户路径 */
	public static TResPath accountPathFromPath(TResPath aPath){
		// Returns null unless the path starts with an account path; only then is leftPath(2)
		// taken.
		if(!isContainAccountPath(aPath)){
			return null;
		}
		return aPath.leftPath(2);
	}
	
	/** 是否为邮件路径 */
	public static boolean isMailPath(TResPath aPath){
		// Trace for length 5: index 4 must be Mail, 3 MailFolder, 2 MailFolder, 1 Account and 0
		// AccountFolder, and the remaining length 0 passes the root check.
		return inner_isMailPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为邮件文件夹根目录路径 */
	public static boolean isMailRootFolderPath(TResPath aPath){
		// Matches AccountFolder, Account, MailFolder, a path of length 3.
		return inner_isMailRootFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为邮件文件夹路径 */
	public static boolean isMailFolderPath(TResPath aPath){
		// The parent must be the root mail folder, so only AccountFolder, Account, MailFolder,
		// MailFolder of length 4 matches; deeper folders do not.
		return inner_isMailFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为产品路径 */
	public static boolean isProductPath(TResPath aPath){
		// Matches AccountFolder, Account, ProductFolder, ProductGroup, Product, a path of length
		// 5.
		return inner_isProductPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为产品族路径 */
	public static boolean isProductGroupPath(TResPath aPath){
		return inner_isProductGroupPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为产品文件夹路径 */
	public static boolean isProductFolderPath(TResPath aPath){
		return inner_isProductFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为快速词条路径 */
	public static boolean isPromoteTemplatePath(TResPath aPath){
		// Matches AccountFolder, Account, PromoteTemplateFolder, PromoteTemplate, a path of length
		// 4.
		return inner_isPromoteTemplatePath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为快速词条文件夹路径 */
	public static boolean isPromoteTemplateFolderPath(TResPath aPath){
		return inner_isPromoteTemplateFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为联系人路径 */
	public static boolean isContactPath(TResPath aPath){
		// Only the last segment is checked, so any non-empty path ending in a Contact segment
		// matches.
		return inner_isContactPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为联系人组路径 */
	public static boolean isContactGroupPath(TResPath aPath){
		// Matches AccountFolder, Account, ContactFolder, ContactGroup, a path of length 4.
		return inner_isContactGroupPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为联系人文件夹路径 */
	public static boolean isContactFolderPath(TResPath aPath){
		return inner_isContactFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为通知消息路径 */
	public static boolean isInformationPath(TResPath aPath){
		// Matches InformationFolder, InformationCategory, Information, a path of length 3 with no
		// account prefix.
		return inner_isInformationPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为通知消息分类路径 */
	public static boolean isInformationCategoryPath(TResPath aPath){
		return inner_isInformationCategoryPath(aPath, lengthOfPath(aPath));
	}
	
	/** 是否为通知消息文件夹路径 */
	public static boolean isInformationFolderPath(TResPath aPath){
		return inner_isInformationFolderPath(aPath, lengthOfPath(aPath));
	}
	
	/** 获取指定路径的长度 */
	private static int lengthOfPath(TResPath aPath){
		// A null path has length 0, which makes it a root path and fails every other check.
		return aPath == null ? 0 : aPath.count();
	}
	
	/** 指定路径存在的指定顺序值的资源类型是否为指定类型 */
	private static boolean isTypeOfAtPath(TResPath aPath, int aIndex, TResType aType){
		boolean mResult = false;
		// An index outside the path gives false. This stops a chain when the path is shorter than
		// the expected sequence, because the index reaches -1.
		if((aPath != null)&&(aIndex >= 0)&&(aIndex < aPath.count())){
			TResId mResId = aPath.at(aIndex);
			mResult = TResId.isResType(mResId, aType);
		}
		return mResult;
	}
	
	/** 是否为根目录路径 */
	private static boolean inner_isRootPath(TResPath aPath, int aPathLength){
		// In a chain, this is reached with the remaining length, so zero means every segment has
		// matched; any other length means extra leading segments, and the check fails.
		if(aPath == null){
			return true;
		}
		if(aPathLength == 0){
			return true;
		}
		return false;
	}
	
	/** 是否为配置项路径 */
	private static boolean inner_isConfigItemPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.ConfigItem)
		&&inner_isConfigFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为配置集路径 */
	private static boolean inner_isConfigFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.ConfigFolder)
		&&inner_isRootPath(aPath, aPathLength - 1);
	}
	
	/** 是否为用户路径 */
	private static boolean inner_isAccountPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.Account)
		&&inner_isAccountFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为用户文件夹路径 */
	private static boolean inner_isAccountFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.AccountFolder)
		&&inner_isRootPath(aPath, aPathLength - 1);
	}
	
	/** 是否为邮件路径 */
	private static boolean inner_isMailPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.Mail)
		&&inner_isMailFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为邮件文件夹根目录路径 */
	private static boolean inner_isMailRootFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.MailFolder)
		&&inner_isAccountPath(aPath, aPathLength - 1);
	}
	
	/** 是否为邮件文件夹路径 */
	private static boolean inner_isMailFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.MailFolder)
		&&inner_isMailRootFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为产品路径 */
	private static boolean inner_isProductPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.Product)
		&&inner_isProductGroupPath(aPath, aPathLength - 1);
	}
	
	/** 是否为产品族路径 */
	private static boolean inner_isProductGroupPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.ProductGroup)
		&&inner_isProductFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为产品文件夹路径 */
	private static boolean inner_isProductFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.ProductFolder)
		&&inner_isAccountPath(aPath, aPathLength - 1);
	}
	
	/** 是否为快速词条路径 */
	private static boolean inner_isPromoteTemplatePath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.PromoteTemplate)
		&&inner_isPromoteTemplateFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为快速词条文件夹路径 */
	private static boolean inner_isPromoteTemplateFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.PromoteTemplateFolder)
		&&inner_isAccountPath(aPath, aPathLength - 1);
	}
	
	/** 是否为联系人路径 */
	private static boolean inner_isContactPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.Contact);
	}
	
	/** 是否为联系人组路径 */
	private static boolean inner_isContactGroupPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.ContactGroup)
		&&inner_isContactFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为联系人文件夹路径 */
	private static boolean inner_isContactFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.ContactFolder)
		&&inner_isAccountPath(aPath, aPathLength - 1);
	}
	
	/** 是否为通知消息路径 */
	private static boolean inner_isInformationPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.Information)
		&&inner_isInformationCategoryPath(aPath, aPathLength - 1);
	}
	
	/** 是否为通知消息分类路径 */
	private static boolean inner_isInformationCategoryPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.InformationCategory)
		&&inner_isInformationFolderPath(aPath, aPathLength - 1);
	}
	
	/** 是否为通知消息文件夹路径 */
	private static boolean inner_isInformationFolderPath(TResPath aPath, int aPathLength){
		return isTypeOfAtPath(aPath, aPathLength - 1, TResType.InformationFolder)
		&&inner_isRootPath(aPath, aPathLength - 1);
	}

}
