/*
 * Defines the state shared by the product group editor's activity and fragment. init sets up
 * TUiData from a path, the fragment edits it, and makeGroup turns it into a group object.
 * saveState and restoreState keep it across recreation. Path is null when a new group is being
 * created and set when an existing one is edited.
 */
package com.dorraria.itlp.cycii.ui.two.product.editgroup.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.product.TProductGroup;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.IModifyActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TModifyUiData;

public interface IEditProductGroupActivity extends IModifyActivity<IEditProductGroupActivity.TUiData> {
    class TUiData extends TModifyUiData {
        // Base
        public TResPath FolderPath;
        public TResPath Path;
        public String Name;
        public String Remark;

        // Init
        public void init(TResPath aPath) {
            // A group path means edit mode, with the folder taken from its parent. Any other path
            // is taken as the folder in which to create a new group.
            if (TResPathUtils.isProductGroupPath(aPath)) {
                FolderPath = aPath.parent();
                Path = aPath;
                // Cleared first, so they stay null if no group is found at this path.
                Name = null;
                Remark = null;
                TProductGroup mGroup = TBusiness.productManager().getProductGroup(aPath);
                if (mGroup != null) {
                    Name = mGroup.Name;
                    Remark = mGroup.Remark;
                }
            } else {
                FolderPath = aPath;
                Path = null;
                Name = null;
                Remark = null;
            }
        }

        public TProductGroup makeGroup() {
            // Always a fresh object with only Name and Remark copied in. The target path is passed
            // separately when saving.
            TProductGroup mGroup = TBusiness.productManager().createProductGroup();
            mGroup.Name = Name;
            mGroup.Remark = Remark;
            return mGroup;
        }

        @Override
        protected void restoreState(Bundle aSavedState) {
            // These keys must match the ones written in saveState.
            FolderPath = TResPath.decodeFromString(aSavedState.getString("TUiData_FolderPath"));
            Path = TResPath.decodeFromString(aSavedState.getString("TUiData_Path"));
            Name = aSavedState.getString("TUiData_Name");
            Remark = aSavedState.getString("TUiData_Remark");
        }

        @Override
        protected void saveState(Bundle aOutState) {
            aOutState.putString("TUiData_FolderPath", TResPath.encodeToString(FolderPath));
            aOutState.putString("TUiData_Path", TResPath.encodeToString(Path));
            aOutState.putString("TUiData_Name", Name);
            aOutState.putString("TUiData_Remark", Remark);
        }
    }
}
