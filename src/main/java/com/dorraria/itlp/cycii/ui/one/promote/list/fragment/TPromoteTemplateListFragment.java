/*
 * Shows the promotion templates of one folder in a pull-to-refresh list. The folder path comes
 * from the fragment arguments, or from saved state after recreation. A background refresher loads
 * the list of paths, which arrives as an IResVisitor and is passed to the adapter. The refresher
 * then fills each row view as its template loads. FDataOkFlag records whether a list has arrived;
 * onResume starts a load while it is false. Tapping a row hands that row's path to the host
 * activity.
 */
package com.dorraria.itlp.cycii.ui.one.promote.list.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TResVisitorAdapter;
import com.dorraria.itlp.cycii.ui.utils.TBackgroundRefresh;

public final class TPromoteTemplateListFragment extends Fragment {

	/**
	 * Host activity, present between onAttach and onDetach; used for the title and for opening a
	 * template.
	 */
	private IPromoteTemplateListActivity FActivity;

	private TResPath FPromoteTemplateFolderPath;
	/**
	 * Most recent loaded list, or null until a refresh completes or after the folder changes.
	 */
	private IResVisitor FListVisitor;
	/**
	 * Becomes true once a list refresh has delivered a visitor; reset to false whenever the folder
	 * path is set.
	 */
	private boolean FDataOkFlag;

	private TResVisitorAdapter FCtlListAdapter;
	private PullToRefreshListView FCtlListView;
	private TBackgroundRefresh FBackgroundRefresh;

	@Override
	public void onAttach(Activity aActivity) {
		if(!(aActivity instanceof IPromoteTemplateListActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must implement IProductListActivity.");
		}//if
		FActivity = (IPromoteTemplateListActivity)aActivity;
		super.onAttach(aActivity);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// Saved state takes priority over arguments. Both use the "PromoteTemplateFolderPath" key,
		// written by saveModelState and newInstance. Restoring also clears the visitor and the
		// flag, because the list itself is not saved, so it reloads on resume.
		if(aSavedInstanceState != null) {
			restoreModelState(aSavedInstanceState);
		}
		else {
			if(getArguments() != null) {
				restoreModelState(getArguments());
			}
			else {
				// Without saved state or arguments there is no folder to list, so the fragment
				// must be created through newInstance.
				throw new RuntimeException();
			}//if
		}//if
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		FCtlListAdapter = new TResVisitorAdapter(getActivity(), R.layout.one_control_config_list_action);
		FCtlListAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
			@Override
			public int getViewTypeCount() {
				return 1;
			}
			@Override
			public int getObjectViewType(Object aObject) {
				return 0;
			}
			@Override
			public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent)
			{
				return null;
			}
			@Override
			public boolean updateItemView(boolean aDropDown, Object aObject, View aView) {
				// Adapter items are template paths. Each row is filled asynchronously, and the
				// refresher calls onUpdateItemView with the loading mode and later with the
				// result.
				TResPath mPath = (TResPath)aObject;
				backgroundRefreshListPromoteTemplateItem(mPath, aView);
				return true;
			}
		});

		// Inflated with attach set to false, because the FragmentManager adds the returned view to
		// the container itself.
		FCtlListView = (PullToRefreshListView)aInflater.inflate(R.layout.one_fragment_onlyone_pulltorefresh_listview, aContainer, false);
		FCtlListView.setAdapter(FCtlListAdapter);
		// Only a pull from the top is enabled; it reloads the whole list.
		FCtlListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		FCtlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				backgroundRefreshPromoteTemplate();
			}
		});
		FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// The pull-to-refresh header occupies the first position
				TResPath mPath = FCtlListAdapter.getItemResPath(aPosition - 1);
				ctrl_displayPromoteTemplate(mPath);
			}
		});

		FBackgroundRefresh = new TBackgroundRefresh(getActivity()) {
			@Override
			protected void onRefreshListComplete(IResVisitor aVisitor, Object aData) {
				// Stops the pull-to-refresh spinner, stores the new visitor (setting FDataOkFlag),
				// and then redraws the list from it.
				FCtlListView.onRefreshComplete();
				ctrl_setDataVisitor(aVisitor);
				ui_updateAll();
			}//method()
			@Override
			protected void onUpdateItemView(TResPath aPath, View aConvertView, TBackgroundRefresh.TUpdateItemMode aMode) {
				ui_updateListPromoteTemplateItem(aPath, aConvertView, aMode);
			}
		};
		return FCtlListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws with whatever list is held, which is empty at first, and then loads it if no
		// list has arrived yet.
		ui_updateAll();
		if(!FDataOkFlag) {
			backgroundRefreshPromoteTemplate();
		}
	}

	@Override
	public void onDetach() {
		FActivity = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	private void backgroundRefreshPromoteTemplate() {
		// The refresher is created in onCreateView, so this guard also keeps the call from running
		// before it exists.
		if(getView() != null) {
			FBackgroundRefresh.refreshList(FPromoteTemplateFolderPath, TResType.PromoteTemplate, null, null);
		}
	}

	private void backgroundRefreshListPromoteTemplateItem(TResPath aPath, View aView) {
		FBackgroundRefresh.refreshItem(aPath, aView);
	}

	private void restoreModelState(Bundle aSavedState) {
		// Decodes the folder path and resets the loaded state through ctrl_setProductFolderPath.
		TResPath mPath = TResPath.decodeFromString(aSavedState.getString("PromoteTemplateFolderPath"));
		ctrl_setProductFolderPath(mPath);
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString("PromoteTemplateFolderPath", TResPath.encodeToString(FPromoteTemplateFolderPath));
	}

	private void ui_updateAll() {
		if(getView() != null) {
			String mTitle = "推广模板";
			FActivity.setActivityTitle(mTitle);

			// UI Controller: Updata list items
			FCtlListAdapter.setVisitor(FListVisitor);
			FCtlListAdapter.notifyDataSetChanged();
		}//if
	}

	private void ui_updateListPromoteTemplateItem(TResPath aPath, View aView, TBackgroundRefresh.TUpdateItemMode aMode) {
		TextView mText1 = (TextView)aView.findViewById(R.id.text1);
		TextView mText2 = (TextView)aView.findViewById(R.id.text2);

		// Empty clears both lines, Loading shows a placeholder in the first line, and Complate
		// reads the template from the local store. A template that is not found shows a not-found
		// message instead of its name and presentation. Any other mode throws.
		switch(aMode) {
		case Empty:
			mText1.setText(null);
			mText2.setText(null);
			break;
		case Loading:
			mText1.setText("加载中 ...");
			mText2.setText(null);
			break;
		case Complate:
			TPromoteTemplate mPromoteTemplate = TBusiness.promoteManager().getLocalPromoteTemplate(aPath);
			if(mPromoteTemplate != null) {
				// Both lines are limited to two lines and shortened in the middle, so long names
				// and presentations keep their start and end.
				mText1.setMaxLines(2);
				mText1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				mText2.setMaxLines(2);
				mText2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				mText1.setText(mPromoteTemplate.Name);
				mText2.setText(mPromoteTemplate.Presentation);
			}
			else {
				mText1.setText("<推广模板不存在，或已删除>");
				mText2.setText(null);
			}
			break;
		default:
			throw new RuntimeException();
		}//switch
	}

	//~ Data controller ------------------------

	private void ctrl_setProductFolderPath(TResPath aPath) {
		// A new folder invalidates the loaded list, so the next onResume reloads it.
		FDataOkFlag = false;
		FPromoteTemplateFolderPath = aPath;
		FListVisitor = null;
	}

	private void ctrl_setDataVisitor(IResVisitor aVisitor) {
		FListVisitor = aVisitor;
		FDataOkFlag = true;
	}

	private void ctrl_displayPromoteTemplate(TResPath aPath) {
		// Only valid while attached, because FActivity is null after onDetach.
		FActivity.displayViewPromoteTemplate(aPath);
	}

	//~ Static fields/initializers ------------------------

	public static TPromoteTemplateListFragment newInstance(TResPath aPath) {
		// The template folder is resolved from the account path here, once, and stored encoded in
		// the arguments, so it survives recreation without resolving again.
		TResPath mPath = TBusiness.promoteManager().getRootFolderPathByAccountPath(aPath);

		TPromoteTemplateListFragment mFragment = new TPromoteTemplateListFragment();
		Bundle mArgs = new Bundle();
		mArgs.putString("PromoteTemplateFolderPath", TResPath.encodeToString(mPath));
		mFragment.setArguments(mArgs);
		return mFragment;
	}

}
