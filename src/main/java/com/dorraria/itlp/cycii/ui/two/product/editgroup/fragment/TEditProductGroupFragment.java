/*
 * Edits a product group's name and remark. The input coats are built once and filled from the
 * activity's TUiData on each update. Their contents are copied back into it before state is saved
 * or a save is attempted. Saving first checks that a name was entered, then runs the save behind a
 * progress HUD and either shows the error or closes the activity. The same screen serves new and
 * existing groups, told apart by whether uiData().Path is null.
 */
package com.dorraria.itlp.cycii.ui.two.product.editgroup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyFragment;
import com.dorraria.itlp.cycii.ui.two.common.coat.TBorderCoat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInputMemoCoat;
import com.dorraria.itlp.cycii.ui.two.common.coat.TInputTextCoat;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public final class TEditProductGroupFragment extends TModifyFragment<IEditProductGroupActivity, IEditProductGroupActivity.TUiData> {
    // View
    private TInputTextCoat FCtlName;
    private TInputMemoCoat FCtlRemark;

    private TIosButton.IOnClickListener FSaveOnClickListener;

    // NewInstance
    public static TEditProductGroupFragment newInstance() {
        TEditProductGroupFragment mFragment = new TEditProductGroupFragment();
        return mFragment;
    }

    // Create
    protected void onInitField() {
        // Made once and handed to the activity on every update, so the save button always leads to
        // ctrl_save.
        FSaveOnClickListener = new TIosButton.IOnClickListener() {
            @Override
            public void onClick(TIosButton aSender) {
                ctrl_save();
            }
        };
    }

    protected void onCreateChildView() {
        setPadding(10, 10, 10, 10);

        Context mContext = getActivity();

        FCtlName = new TInputTextCoat(mContext, linearLayout(), TBorderCoat.TBorder.Top, "组名", "组名字");
        FCtlRemark = new TInputMemoCoat(mContext, linearLayout(), TBorderCoat.TBorder.Bottom, "备注", "对该组的描述信息");

        addViewCoat(FCtlName);
        addViewCoat(FCtlRemark);
    }

    protected void onUpdateChildView() {
        ui_updateAll();
    }

    protected void saveModelState(Bundle aOutState) {
        // Copies the current inputs into uiData, so the typed text is held there when its state is
        // written out.
        ctrl_updateUiData();
    }

    // UI
    private void ui_updateAll() {
        // A null Path means the launch path was a folder, so the screen is titled for a new group.
        if (uiData().Path == null) {
            activity().setActivityTitle("新建产品组");
        } else {
            activity().setActivityTitle("编辑产品组");
        }

        FCtlName.setInput(uiData().Name);
        FCtlRemark.setInput(uiData().Remark);

        activity().setActivitySaveButton(FSaveOnClickListener);
    }

    // Ctrl
    private void ctrl_updateUiData() {
        // Must run before validation and saving, since both read uiData rather than the input
        // coats.
        uiData().Name = FCtlName.getInput();
        uiData().Remark = FCtlRemark.getInput();
    }

    private boolean ctrl_checkInput() {
        // An empty name shows a message and leaves the screen open. Remark is not checked and may
        // be empty.
        if (TBizUtils.isEmptyString(uiData().Name)) {
            alertFailMessage("请输入产品组名称");
            return false;
        }

        return true;
    }

    private void ctrl_save() {
        ctrl_updateUiData();

        if (ctrl_checkInput()) {
            TUiUtils.progressHudInBackground(getActivity(),
                    null, "请稍候...", true, null,
                    new IProgress() {
                        // These fields are set when the IProgress is built, so executing works on
                        // a snapshot of the paths and of a group made from the inputs at tap time.
                        private TResPath FFolderPath = uiData().FolderPath;
                        private TResPath FPath = uiData().Path;
                        private TProductGroup FGroup = uiData().makeGroup();
                        private boolean FRet;
                        private TError FError;

                        @Override
                        public void executing(Handler aUiHandler) {
                            FError = new TError();
                            // Editing saves to the group's own path; creating saves into the
                            // folder.
                            TResPath mPath = (FPath != null) ? FPath : FFolderPath;
                            FRet = TBusiness.productManager().saveProductGroup(mPath, FGroup, FError);
                        }

                        @Override
                        public void completion() {
                            // On failure the error text is shown and the editor stays open; on
                            // success the activity finishes.
                            if (!FRet) {
                                String mErrorText = TUiUtils.goodStringOfError(getActivity(), FError, 2);
                                alertFailMessage("保存失败！（%s）", mErrorText);
                            } else {
                                activity().finishActivity();
                            }
                        }
                    });
        }
    }

}
