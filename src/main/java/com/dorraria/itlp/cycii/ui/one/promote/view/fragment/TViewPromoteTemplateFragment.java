/*
 * Shows a promote template's name and presentation as two labelled TTextCoat rows inside the
 * scrolling linear layout base fragment, and puts the name in the host activity's title. onAttach
 * binds the host through IViewPromoteTemplateActivity, onCreateChildView builds the rows, and
 * onUpdateChildView copies the values out of the host's TUiData. The host reference is held only
 * between onAttach and onDetach, and the data itself always stays in the host.
 */
package com.dorraria.itlp.cycii.ui.one.promote.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;
import com.dorraria.itlp.cycii.ui.one.mail.control.scrollliner.TTextCoat;

public final class TViewPromoteTemplateFragment extends
		TScrollLinearLayoutFragment
{
	/************************************************************************/
	/* 变量                                                                 */
	/************************************************************************/
	private IViewPromoteTemplateActivity	FActivity;

	private TTextCoat					   	FCtlName;
	private TTextCoat					   	FCtlPresentation;

	/************************************************************************/
	/* Fragment                                                             */
	/************************************************************************/
	@Override
	public void onAttach(Activity aActivity)
	{
		// Fails at attach time with a message naming this fragment class, rather than with a
		// ClassCastException at the cast below.
		if (!(aActivity instanceof IViewPromoteTemplateActivity))
		{
			throw new IllegalStateException(new StringBuilder(getClass()
					.getSimpleName())
					.append(" must implement IViewPromoteTemplateActivity.")
					.toString());
		}

		// Kept so ui_updateAll can read uiData() and set the title; it is valid only while
		// attached.
		FActivity = (IViewPromoteTemplateActivity) aActivity;

		super.onAttach(aActivity);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		if (aSavedInstanceState != null)
		{
			restoreModelState(aSavedInstanceState);
		}
	}

	/************************************************************************/
	/* TScrollLinearLayoutFragment                                          */
	/************************************************************************/
	@Override
	protected void onCreateChildView()
	{
		Context				mContext = getActivity();
		// The captions are shown as row labels; the values are filled in later by ui_updateAll.
		FCtlName = new TTextCoat(mContext, "名称");
		FCtlPresentation = new TTextCoat(mContext, "介绍");
		
		addViewCoat(FCtlName);
		addViewCoat(FCtlPresentation);
	}
	
	@Override
	protected void onUpdateChildView()
	{
		ui_updateAll();
	}

	/************************************************************************/
	/* 构造，初始化，销毁                                                   */
	/************************************************************************/
	@Override
	public void onDetach()
	{
		// Cleared so the fragment holds no reference to a detached activity; ui_updateAll needs
		// this set and must run only while attached.
		FActivity = null;

		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState)
	{
		super.onSaveInstanceState(aOutState);

		saveModelState(aOutState);
	}

	/************************************************************************/
	/* 内部函数                                                             */
	/************************************************************************/
	private void restoreModelState(Bundle aSavedState)
	{

	}

	private void saveModelState(Bundle aOutState)
	{

	}

	private void ui_updateAll()
	{
		// getView() is null before the view exists or after it is gone, and then nothing is
		// updated.
		if (getView() != null)
		{
			IViewPromoteTemplateActivity.TUiData mUiData = FActivity.uiData();
			String								 mName = null;
			String								 mPresentation = null;
			// When no template was loaded, the title and both rows get null.
			if (mUiData.PromoteTemplate != null)
			{
				mName = mUiData.PromoteTemplate.Name;
				mPresentation = mUiData.PromoteTemplate.Presentation;
			}
			
			FActivity.setActivityTitle(mName);
			FCtlName.setMessage(mName);
			FCtlPresentation.setMessage(mPresentation);
		}
	}

	/************************************************************************/
	/* 构造定制的Fragment对象                                                */
	/************************************************************************/
	public static TViewPromoteTemplateFragment newInstance()
	{
		TViewPromoteTemplateFragment mFragment = new TViewPromoteTemplateFragment();

		return mFragment;
	}
}
