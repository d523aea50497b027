/*
 * Kinds of user resource, each with a title passed through I18n.i18n when the constant is created.
 * toString returns that title, which TResId.toString and TResPath.toString display, while the
 * TResPath codec stores name() instead.
 */
package com.dorraria.itlp.cycii.business.type;

import com.dorraria.itlp.cycii.business.utils.I18n;

/**用户资源类型*/
public enum TResType {

    /**设置项*/
    ConfigItem(I18n.i18n("设置")),

    /**设置项夹*/
    ConfigFolder(I18n.i18n("设置夹")),

    /**帐户*/
    Account(I18n.i18n("账户")),

    /**帐户夹*/
    AccountFolder(I18n.i18n("账户夹")),

    /**邮件*/
    Mail(I18n.i18n("邮件")),

    /**邮件夹*/
    MailFolder(I18n.i18n("邮件夹")),

    /**产品*/
    Product(I18n.i18n("产品")),

    /**产品组*/
    ProductGroup(I18n.i18n("产品组")),

    /**产品夹*/
    ProductFolder(I18n.i18n("产品夹")),

    /**推广模板*/
    PromoteTemplate(I18n.i18n("推广模板")),

    /**推广模板夹*/
    PromoteTemplateFolder(I18n.i18n("推广模板夹")),

    /**联系人*/
    Contact(I18n.i18n("联系人")),

    /**联系人组*/
    ContactGroup(I18n.i18n("联系人组")),

    /**联系人夹*/
    ContactFolder(I18n.i18n("联系夹")),

    /**资讯*/
    Information(I18n.i18n("资讯")),

    /**资讯分类*/
    InformationCategory(I18n.i18n("资讯分类")),

    /**资讯夹*/
    InformationFolder(I18n.i18n("资讯夹")),
    ;

    /**构造*/
    TResType(final String aTitle) {
        FTitle = aTitle;
    }

    /**获取资源类型的文字表述*/
    @Override
    public String toString() {
        // Because toString gives the localized title, code that needs a stable identifier uses
        // name() or valueOf, as the path codec does.
        return FTitle;
    }

    /**标题*/
    private final String FTitle;
}
