/*
 * Shows a fixed list of four mail folders (InBox, Draft, OutBox, ThrashBag) for one account, and
 * passes a tapped folder's path to the host's displayMailList. The account path arrives under the
 * key "AccountPath", either in the arguments built by newInstance or in saved state, and onCreate
 * stores it. Each onResume rebuilds the rows and sets the title from the local account's caption.
 * The host activity must implement IMailListActivity; onAttach checks this, and onDetach clears
 * the reference.
 */
package com.dorraria.itlp.cycii.ui.one.mail.list.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.adapter.TListAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;

public final class TMailBoxFragment extends Fragment {
    /**
     * Set in onAttach and null after onDetach; ui_updateAll and the click handler call through it,
     * so they must run while the fragment is attached.
     */
    private IMailListActivity FActivity;
    private TResPath FAccountPath;
    private TListAdapter<TBox> FCtlListAdapter;
    private ListView FCtlListView;

    /**
     * One list row: the caption to show, and the box path that the mail manager resolves once,
     * when the row is built.
     */
    private static final class TBox {
        public final String Caption;
        public final TResPath Path;

        /**
         * A null folder type gives the caption "???", but the path lookup still runs with that
         * null type.
         */
        public TBox(TResPath aAccountPath, TMailFolderType aBoxType) {
            if (aBoxType == null) {
                Caption = "???";
            } else {
                Caption = aBoxType.Caption;
            }
            Path = TBusiness.mailManager().getBoxPathByAccountPath(aAccountPath, aBoxType);
        }
    }

    @Override
    public void onAttach(Activity aActivity) {
        // Fails fast if the host lacks the callbacks, because title updates and navigation depend
        // on them.
        if (aActivity instanceof IMailListActivity){
            FActivity = (IMailListActivity)aActivity;
        } else {
            throw new IllegalStateException(getClass().getSimpleName() + " must implement IMailListActivity.");
        }
        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Saved state comes before arguments, and both use the same key. With neither, the
        // fragment has no account to show, so it throws.
        if (aSavedInstanceState != null) {
            restoreModelState(aSavedInstanceState);
        } else if (getArguments() != null) {
            restoreModelState(this.getArguments());
        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        FCtlListAdapter = new TListAdapter<TBox>(getActivity(), R.layout.one_control_config_list_action);
        FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
            @Override
            public int getObjectViewType(Object aObject) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
                return null;
            }

            @Override
            public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
                // Only the first text line gets content (the caption). The second is cleared and
                // the image is always shown.
                TBox mBox = (TBox)aObject;

                String mS1;
                String mS2 = null;

                mS1 = mBox.Caption;

                TextView mText1 = (TextView)aView.findViewById(R.id.text1);
                TextView mText2 = (TextView)aView.findViewById(R.id.text2);
                View mImg = aView.findViewById(R.id.image1);

                mText1.setText(mS1);
                mText2.setText(mS2);
                mImg.setVisibility(View.VISIBLE);

                return true;
            }
        });

        FCtlListView = (ListView) aInflater.inflate(R.layout.one_fragment_onlyone_listview, aContainer, false);

        FCtlListView.setAdapter(FCtlListAdapter);

        // Hands the tapped row's box path to the host as is, even when the mail manager resolved
        // it to null.
        FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                TBox mBox = FCtlListAdapter.getItemT(aPosition);
                if (mBox.Path != null) {
                }
                ctrl_displayMailList(mBox.Path);
            }
        });

        return FCtlListView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows and title are rebuilt on every resume, not once in onCreateView, so a changed
        // account caption shows after the user returns.
        ui_updateAll();
    }

    @Override
    public void onDetach() {
        // Dropping the host reference stops later calls from reaching a detached activity.
        FActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        // Uses the same key as newInstance, so restoreModelState reads either bundle the same way.
        saveModelState(aOutState);
    }

    private void restoreModelState(Bundle aSavedState) {
        TResPath mPath = TResPath.decodeFromString(aSavedState.getString("AccountPath"));
        ctrl_setAccountPath(mPath);
    }

    private void saveModelState(Bundle aOutState) {
        aOutState.putString("AccountPath", TResPath.encodeToString(FAccountPath));
    }

    private void ui_updateAll() {
        // Before onCreateView, or after the view is gone, there is no list to fill, so this does
        // nothing.
        if (getView() == null) {
            return;
        }

        // The default title "邮件" stays when there is no account path or the account is not found
        // locally.
        String mTitle = "邮件";
        if (FAccountPath != null) {
            TAccount mAccount = TBusiness.accountManager().getLocalAccount(FAccountPath);
            if (mAccount != null) {
                mTitle = mAccount.Caption;
            }
        }
        FActivity.setActivityTitle(mTitle);

        // Clearing first keeps repeated resumes from stacking duplicate rows. The four rows are
        // always added in this order.
        FCtlListAdapter.clear();

        FCtlListAdapter.addT(new TBox(FAccountPath, TMailFolderType.InBox));
        FCtlListAdapter.addT(new TBox(FAccountPath, TMailFolderType.Draft));
        FCtlListAdapter.addT(new TBox(FAccountPath, TMailFolderType.OutBox));
        FCtlListAdapter.addT(new TBox(FAccountPath, TMailFolderType.ThrashBag));

        FCtlListAdapter.notifyDataSetChanged();
    }

    private void ctrl_setAccountPath(TResPath aPath) {
        FAccountPath = aPath;
    }

    private void ctrl_displayMailList(TResPath aBoxPath) {
        FActivity.displayMailList(aBoxPath);
    }

    /**
     * Encodes the account path into the arguments; onCreate throws if it finds neither these
     * arguments nor saved state.
     */
    public static TMailBoxFragment newInstance(TResPath aPath) {
        TMailBoxFragment mFragment = new TMailBoxFragment();
        Bundle mArgs = new Bundle();
        mArgs.putString("AccountPath", TResPath.encodeToString(aPath));
        mFragment.setArguments(mArgs);
        return mFragment;
    }
}
