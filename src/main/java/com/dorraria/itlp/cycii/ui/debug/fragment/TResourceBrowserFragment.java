/*
 * Lists the children of one resource path, grouped by resource type, and lets the host activity
 * open either a child list or a detail view. The path arrives in arguments built by newInstance or
 * in saved state, both under the same key, and onCreate rebuilds the adapter rows from it with one
 * resource manager call per type. Each type adds a title string and its visitor, plus a marker row
 * when the visitor has more; clicking the marker loads the next page in the background and merges
 * it in place. Child rows not stored locally show a loading line and start a delayed prefetch,
 * which redraws the row only if it still shows the same path.
 */
package com.dorraria.itlp.cycii.ui.debug.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.TResourceUtils;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.controls.adapter.TMultipleObjectAdapter;
import com.dorraria.itlp.cycii.ui.controls.adapter.TObjectAdapter;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public final class TResourceBrowserFragment extends Fragment {

	public TResourceBrowserFragment() {
		super();
	}

	@Override
	public void onAttach(Activity aActivity) {
		// Fails at attach time rather than at the first click, because ctrl_showChildResource and
		// ctrl_showResourceDetailInfo call FActivity without any check.
		if (!(aActivity instanceof IResourceBrowserActivity)) {
			throw new IllegalStateException(this.getClass().getSimpleName() + " must implement IResourceBrowserActivity.");
		}
		FActivity = (IResourceBrowserActivity)aActivity;
		super.onAttach(aActivity);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		// Starts at null, the root, and is replaced by restoreModelState below when saved state or
		// arguments exist.
		FResPath = null;
		FAdapter = new TMultipleObjectAdapter(getActivity());
		// The delegate has three view types, matching getObjectViewType: 0 for resource paths, 1
		// for the more marker and 2 for every other object, such as the type title strings.
		FAdapter.setItemViewDelegate(new TObjectAdapter.IItemViewDelegate() {
			@Override
			public int getViewTypeCount() {
				return 3;
			}

			@Override
			public boolean updateItemView(final boolean aDropDown, Object aObject, View aView) {
				boolean result = false;
				if (aObject != null) {
					if (aObject instanceof TResPath) {
						final TResPath mPath = (TResPath)aObject;
						final View mView = aView;
						// A locally stored path is shown in full at once (mode 2). Otherwise the
						// row shows a loading line (mode 1), which also tags the view with the
						// path for the checks below.
						if (TBusiness.resourceManager().localExist(mPath)) {
							updateResourceView(mPath, aView, 2);
							result = true;
						} else {
							updateResourceView(mPath, aView, 1);
							// Wait briefly; skip the prefetch if the row has been reused meanwhile
							TUiUtils.progressInBackground(null, new IProgress() {
								// Cleared when the sleep is interrupted, so that no prefetch
								// follows.
								private boolean FNeedUpdate = true;
								@Override
								public void executing(Handler aUiHandler) {
									try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
										FNeedUpdate = false;
									}
								}
								@Override
								public void completion() {
									if (FNeedUpdate) {
										// The tag still equals mPath only if the row was not
										// rebound in the meantime. If the row is reused for path B
										// within 250 ms, its tag becomes B (or null if B is
										// local), and A's prefetch is skipped.
										FNeedUpdate = TBizUtils.equalsObject(mPath, mView.getTag());
									}
									if (FNeedUpdate) {
										TUiUtils.progressInBackground(null, new IProgress() {
											private TError FError = new TError();
											@Override
											public void executing(Handler aUiHandler) {
												TBusiness.resourceManager().prefetch(mPath, FError);
											}
											@Override
											public void completion() {
												// The tag is checked again after the prefetch
												// because the row may have been rebound while it
												// ran; mode 2 also clears the tag.
												if (TBizUtils.equalsObject(mPath, mView.getTag())) {
													updateResourceView(mPath, mView, 2);
												}
											}
										});
									}
								}
							});
							result = true;
						}
					} else if (aObject instanceof TVisitorMore) {
						TVisitorMore mMore = (TVisitorMore) aObject;
						// The label switches while a page fetch for this marker is running.
						if (!mMore.Loading) {
							((TextView)aView).setText(I18n.i18n("更多"));
						} else {
							((TextView)aView).setText(I18n.i18n("更多: 加载中..."));
						}
						result = true;
					}
				}
				return result;
			}
			@Override
			public int getObjectViewType(Object aObject) {
				// Must stay within 0..2 to match getViewTypeCount above.
				return aObject instanceof TVisitorMore ? 1
						: aObject instanceof TResPath ? 0 : 2;
			}
			@Override
			public View createItemView(boolean aDropDown, Object aObject, LayoutInflater aLayoutInflater, ViewGroup aParent) {
				return aObject instanceof TVisitorMore
						? aLayoutInflater.inflate(R.layout.debug_control_resource_browser_list_more, aParent, false)
						: aObject instanceof TResPath ? null
								: aLayoutInflater.inflate(R.layout.debug_control_resource_browser_list_title, aParent, false);
			}
			// Mode 1 marks the view as waiting by tagging it with the path; modes 0 and 2 clear
			// the tag, so a pending prefetch will not redraw the view. In mode 2, text2 shows the
			// last id's toString, or null when the path has no last id; any other mode throws.
			private void updateResourceView(TResPath aPath, View aView, int aMode) {
				final TextView mText1 = (TextView)aView.findViewById(android.R.id.text1);
				final TextView mText2 = (TextView)aView.findViewById(android.R.id.text2);
				switch (aMode) {
					case 0:
						aView.setTag(null);
						mText1.setText(null);
						mText2.setText(null);
						break;
					case 1:
						aView.setTag(aPath);
						mText1.setText(I18n.i18n("加载中 ..."));
						mText2.setText(TBusiness.resourceManager().goodStringOfLastResId(aPath));
						break;
					case 2: {
						aView.setTag(null);
						mText1.setText(TBusiness.resourceManager().goodStringOfLastResId(aPath));
						String mS = null;
						TResId mResId = TResPath.lastOfPath(aPath);
						if (mResId != null) {
							mS = mResId.toString();
						}
						mText2.setText(mS);
						break;
					}
					default: throw new RuntimeException();
				}
			}
		});
		// Saved state wins over arguments, so a recreated fragment keeps the path it was showing.
		// Both bundles use the "ResPath" key written by saveModelState and newInstance.
		if (aSavedInstanceState != null) {
			this.restoreModelState(aSavedInstanceState);
		} else if (this.getArguments() != null) {
			this.restoreModelState(this.getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View mRootView = aInflater.inflate(R.layout.debug_fragment_resource_browser, aContainer, false);
		FCtlTitle = (TextView)mRootView.findViewById(R.id.text1);
		FCtlPathGoodText = (TextView)mRootView.findViewById(R.id.text2);
		FCtlPathText = (TextView)mRootView.findViewById(R.id.text3);
		FCtlListView = (ListView)mRootView.findViewById(R.id.listView);
		// FAdapter was filled in onCreate, so a recreated view reuses the same rows without
		// listing again.
		FCtlListView.setAdapter(FAdapter);
		FCtlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				// Path rows navigate through the host and a more row fetches the next page; title
				// and visitor rows do nothing.
				Object mObject = FAdapter.getItemObject(aPosition);
				if (mObject instanceof TResPath) {
					ctrl_showChildResource((TResPath)mObject);
				} else if (mObject instanceof TVisitorMore) {
					fetchNewResourceInBackground((TVisitorMore)mObject);
				}
			}
		});
		FCtlListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				Object mObject = FAdapter.getItemObject(aPosition);
				if (mObject instanceof TResPath) {
					ctrl_showResourceDetailInfo((TResPath)mObject);
				}
				// Returns true for every row, so a long press never also triggers the normal
				// click.
				return true;
			}
		});
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is filled here because the ui_updateAll call made from onCreate ran before
		// the view existed and did nothing.
		ui_updateAll();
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

	/**
	 * Shows a one-button dialog; used for the listing errors below.
	 */
	protected void alertFailMessage(String aMessage) {
		new AlertDialog.Builder(getActivity())
				.setTitle(I18n.i18n("失败"))
				.setMessage(aMessage)
				.setPositiveButton(I18n.i18n("确定") , null)
				.create().show();
	}

	/**
	 * The Loading flag stops repeated taps on the same marker from starting a second fetch. The
	 * finally block resets it on every outcome, so the marker can be tapped again.
	 */
	private void fetchNewResourceInBackground(final TVisitorMore mMore) {
		if (!mMore.Loading) {
			mMore.Loading = true;
			FAdapter.notifyDataSetChanged();
			// The visitor info is taken from the current visitor on this thread, before the
			// background call.
			final TResVisitorInfo mInfo = new TResVisitorInfo(mMore.ResVisitor);
			TUiUtils.progressInBackground(null, new IProgress() {
				private IResVisitor FVisitor;
				private TError FError = new TError();
				@Override
				public void executing(Handler aUiHandler) {
					FVisitor = TBusiness.resourceManager().listMore(mInfo, FError);
				}
				@Override
				public void completion() {
					try {
						if (FVisitor != null) {
							// The visitor and the marker must both still be in the adapter. If
							// ctrl_setResPath cleared and rebuilt the rows in the meantime,
							// indexOfObject gives -1 and the result is dropped.
							final int mIndex1 = FAdapter.indexOfObject(mMore.ResVisitor);
							final int mIndex2 = FAdapter.indexOfObject(mMore);
							if (mIndex1 != -1 && mIndex2 != -1) {
								final IResVisitor mVisitor = TResourceUtils
										.mergeVisitor(mMore.ResVisitor, FVisitor, mMore.ResVisitor.option(), FVisitor.hasMore());
								// The merged visitor replaces the old one at the same index and
								// becomes the marker's visitor, so the next tap continues from the
								// combined result. When nothing more remains, the marker row is
								// removed.
								if (mVisitor != null) {
									mMore.ResVisitor = mVisitor;
									FAdapter.setObject(mIndex1, mVisitor);
									if (!mVisitor.hasMore()) {
										FAdapter.deleteObject(mIndex2);
									}
									FAdapter.notifyDataSetChanged();
								}
							}
						} else if (TError.hasError(FError)) {
							alertFailMessage(TUiUtils.goodStringOfError(getActivity(), FError, 100));
						}
					} finally {
						mMore.Loading = false;
						FAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	private void restoreModelState(Bundle aSavedState) {
		// Used for both saved state and arguments; ui_updateAll does nothing while no view exists.
		TResPath mPath = TResPath.decodeFromString(aSavedState.getString("ResPath"));
		this.ctrl_setResPath(mPath);
		this.ui_updateAll();
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString("ResPath", TResPath.encodeToString(FResPath));
	}

	private void ui_updateAll() {
		// Skips all work before onCreateView has run.
		if (getView() != null) {
			TResourceManager mResourceManager = TBusiness.resourceManager();
			String mS = mResourceManager.goodStringOfLastResId(FResPath);
			FCtlTitle.setText(mS);
			mS = mResourceManager.goodStringOfResPath(FResPath);
			FCtlPathGoodText.setText(mS);
			// A null path is the root and is shown as a single backslash.
			if (FResPath == null) {
				mS = "\\";
			} else {
				mS = FResPath.toString();
			}
			FCtlPathText.setText(mS);
		}
	}

	/**
	 * Lists on the calling thread, once per TResType in enum order, after clearing every row so
	 * nothing from the previous path remains. For each type, a non-null visitor adds a title
	 * string, the visitor, and a more marker when it has more. A null visitor raises an alert only
	 * for server errors; other failures just leave that type out.
	 */
	private void ctrl_setResPath(TResPath aPath) {
		FResPath = aPath;
		TResourceManager mResourceManager = TBusiness.resourceManager();
		FAdapter.clearObject();
		for (TResType mType : TResType.values()) {
			TError mError = new TError();
			IResVisitor mVisitor = mResourceManager.list(FResPath, mType, null, mError);
			if (mVisitor != null) {
				FAdapter.addObject(mType.toString());
				FAdapter.addObject(mVisitor);
				if (mVisitor.hasMore()) {
					TVisitorMore mMore = new TVisitorMore();
					mMore.ResVisitor = mVisitor;
					mMore.Loading = false;
					FAdapter.addObject(mMore);
				}
			} else if (TError.hasServerError(mError)) {
				alertFailMessage(TUiUtils.goodStringOfError(getActivity(), mError, 100));
			}
		}
		FAdapter.notifyDataSetChanged();
	}
	private void ctrl_showChildResource(TResPath aPath) {
		FActivity.displayResourceList(aPath);
	}
	private void ctrl_showResourceDetailInfo(TResPath aPath) {
		FActivity.displayResourceDetailInfo(aPath);
	}

	/**
	 * Stores the encoded path as an argument, so onCreate restores it on first creation and on
	 * recreation.
	 */
	public static TResourceBrowserFragment newInstance(TResPath aPath) {
		TResourceBrowserFragment mFragment = new TResourceBrowserFragment();
		Bundle mArgs = new Bundle();
		mArgs.putString("ResPath", TResPath.encodeToString(aPath));
		mFragment.setArguments(mArgs);
		return mFragment;
	}

	/**
	 * Marker row placed after a visitor that has more results. ResVisitor is replaced on each
	 * merge, and Loading guards against a second concurrent fetch.
	 */
	private static final class TVisitorMore {
		public IResVisitor ResVisitor;
		public boolean Loading;
	}

	/**
	 * Host activity, set in onAttach and cleared in onDetach.
	 */
	private IResourceBrowserActivity FActivity;

	/**
	 * Path being listed; null means the root.
	 */
	private TResPath FResPath;

	private TextView FCtlTitle;
	private TextView FCtlPathGoodText;
	private TextView FCtlPathText;
	private ListView FCtlListView;
	/**
	 * Holds title strings, visitors and more markers in display order. It is built in onCreate and
	 * outlives the view.
	 */
	private TMultipleObjectAdapter FAdapter;

}
