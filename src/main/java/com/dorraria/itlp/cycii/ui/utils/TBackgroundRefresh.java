/*
 * Base for list screens that load resource lists in the background. refreshList, refreshListMore
 * and refreshListNew each run a protected executing hook through TUiUtils with a per-call
 * IProgress, then pass the result to a matching complete hook. The default executing hooks call
 * the resource manager. More and new results are merged only if onGetCurrentVisitor still returns
 * the visitor the request started from; otherwise the complete hook gets null. refreshItem uses
 * the view tag to track which path a view is waiting for and drops results for views rebound in
 * the meantime.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceUtils;
import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;

public class TBackgroundRefresh {

	/**
	 * Passed to onUpdateItemView: Loading while fetching, Complate when data is present, and Empty
	 * after a failed prefetch.
	 */
	public static enum TUpdateItemMode {
		Empty, Loading, Complate
	}

	private final Context FContext;

	// ///////////////////////////////////////////////////////////////////////////
	public TBackgroundRefresh(Context aContext) {

		this.FContext = aContext;
	}

	// ///////////////////////////////////////////////////////////////////////////
	protected IResVisitor onRefreshListExecuting(TResPath aPath, TResType aResType, IResListOption aOption, Object aData,
			TError aoError) {

		// Default hook; aoError is filled by the resource manager and checked later in completion,
		// and aData only passes through.
		return TBusiness.resourceManager().list(aPath, aResType, aOption, aoError);
	}

	/**
	 * Also called after an error, with whatever visitor the executing hook returned, possibly
	 * null.
	 */
	protected void onRefreshListComplete(IResVisitor aVisitor, Object aData) {

	}

	protected IResVisitor onRefreshListMoreExecuting(TResVisitorInfo aVisitorInfo, Object aData, TError aoError) {

		return TBusiness.resourceManager().listMore(aVisitorInfo, aoError);
	}

	protected void onRefreshListMoreComplete(IResVisitor aVisitor, Object aData) {

	}

	protected IResVisitor onRefreshListNewExecuting(TResVisitorInfo aVisitorInfo, Object aData, TError aoError) {

		return TBusiness.resourceManager().listNew(aVisitorInfo, aoError);
	}

	protected void onRefreshListNewComplete(IResVisitor aVisitor, Object aData) {

	}

	// ///////////////////////////////////////////////////////////////////////////
	protected IResVisitor onGetCurrentVisitor() {

		// Returning null here means refreshListMore and refreshListNew always pass null to their
		// complete hooks, because null never equals the non-null visitor they start from.
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	protected void onUpdateItemView(TResPath aPath, View aView, TUpdateItemMode aUpdateMode) {

	}

	// ///////////////////////////////////////////////////////////////////////////
	public void refreshList(final TResPath aPath, final TResType aResType, final IResListOption aOption, final Object aData) {

		// Each call creates its own IProgress, so FVisitor and FError belong to that one request.
		TUiUtils.progressHudInBackground(this.FContext, null, this.FContext.getString(R.string.ui_refreshing), true, null,
				new IProgress() {

					private IResVisitor FVisitor;
					private TError FError = new TError();

					public void executing(Handler aUiHandler) {

						this.FVisitor = onRefreshListExecuting(aPath, aResType, aOption, aData, this.FError);
					}

					public void completion() {

						if (TError.hasError(this.FError)) {
							TUiUtils.toastMessage(FContext, FContext.getString(R.string.ui_refreshing_fail)
									+ TUiUtils.goodStringOfError(FContext, this.FError, 2));
						}
						onRefreshListComplete(this.FVisitor, aData);
					}
				});
	}

	public void refreshListMore(final IResVisitor aVisitor, final Object aData) {

		if (aVisitor != null) {
			final TResVisitorInfo mVisitorInfo = new TResVisitorInfo(aVisitor);

			TUiUtils.progressInBackground(null, new IProgress() {

				private IResVisitor FVisitor;
				private TError FError = new TError();

				public void executing(Handler aUiHandler) {

					this.FVisitor = onRefreshListMoreExecuting(mVisitorInfo, aData, this.FError);
				}

				public void completion() {

					IResVisitor mCurrVisitor = onGetCurrentVisitor();
					// If the list changed after the request began, the fetched page is dropped and
					// the hook gets null.
					if (mCurrVisitor != aVisitor) {
						onRefreshListMoreComplete(null, aData);
					} else if (TError.hasError(this.FError)) {
						TUiUtils.toastMessage(FContext, FContext.getString(R.string.ui_refreshing_for_more_fail)
								+ TUiUtils.goodStringOfError(FContext, this.FError, 2));
						onRefreshListMoreComplete(null, aData);
					} else {
						if (this.FVisitor == null) {
							onRefreshListMoreComplete(null, aData);
						} else {
							// The current visitor goes first and the fetched page second, keeping
							// the current option and taking hasMore from the fetched page;
							// refreshListNew swaps this order.
							IResVisitor mVisitor = TResourceUtils.mergeVisitor(mCurrVisitor, this.FVisitor,
									mCurrVisitor.option(), this.FVisitor.hasMore());
							onRefreshListMoreComplete(mVisitor, aData);
						}
					}
				}
			});
		}
	}

	public void refreshListNew(final IResVisitor aVisitor, final Object aData) {

		if (aVisitor != null) {
			final TResVisitorInfo mVisitorInfo = new TResVisitorInfo(aVisitor);

			TUiUtils.progressInBackground(null, new IProgress() {

				private IResVisitor FVisitor;
				private TError FError = new TError();

				public void executing(Handler aUiHandler) {

					this.FVisitor = onRefreshListNewExecuting(mVisitorInfo, aData, this.FError);
				}

				public void completion() {

					IResVisitor mCurrVisitor = onGetCurrentVisitor();
					if (mCurrVisitor != aVisitor) {
						onRefreshListNewComplete(null, aData);
					} else if (TError.hasError(this.FError)) {
						// TooMuchData gets a fixed message without the error details.
						if (TError.isErrorCode(this.FError, TErrorCode.TooMuchData)) {
							TUiUtils.toastMessage(FContext, R.string.ui_refreshing_fail_of_too_much);
						} else {
							TUiUtils.toastMessage(FContext, FContext.getString(R.string.ui_refreshing_fail_of_new_data)
									+ TUiUtils.goodStringOfError(FContext, this.FError, 2));
						}
						onRefreshListNewComplete(null, aData);
					} else {
						if (this.FVisitor == null) {
							onRefreshListNewComplete(null, aData);
						} else {
							// hasMore is taken from the current visitor here, unlike in
							// refreshListMore.
							IResVisitor mVisitor = TResourceUtils.mergeVisitor(this.FVisitor, mCurrVisitor,
									mCurrVisitor.option(), mCurrVisitor.hasMore());
							onRefreshListNewComplete(mVisitor, aData);
						}
					}
				}
			});
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	public void refreshItem(final TResPath aPath, final View aView) {

		// Locally present items are shown at once and the tag is cleared, so any fetch still
		// pending for this view will not update it.
		if (TBusiness.resourceManager().localExist(aPath)) {
			aView.setTag(null);
			onUpdateItemView(aPath, aView, TUpdateItemMode.Complate);
		} else {
			// The tag records which path this view now waits for, and the later steps compare
			// against it.
			aView.setTag(aPath);

			onUpdateItemView(aPath, aView, TUpdateItemMode.Loading);
			TUiUtils.progressInBackground(null, new IProgress() {

				private boolean FNeedUpdate = true;

				public void executing(Handler aUiHandler) {

					try {
						// After a 250 ms pause, the prefetch is skipped if the view's tag has
						// changed in the meantime, and an interrupt cancels the update.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						FNeedUpdate = false;
					}
				}

				public void completion() {

					if (FNeedUpdate) {
						// Continue only if the view still waits for this path.
						FNeedUpdate = TBizUtils.equalsObject(aPath, aView.getTag());
					}
					if (FNeedUpdate) {
						TUiUtils.progressInBackground(null, new IProgress() {

							private TError FError = new TError();

							public void executing(Handler aUiHandler) {

								TBusiness.resourceManager().prefetch(aPath, this.FError);
							}

							public void completion() {

								// Checked again after the prefetch, since the view may have been
								// rebound while it ran.
								if (TBizUtils.equalsObject(aPath, aView.getTag())) {
									aView.setTag(null);
									onUpdateItemView(aPath, aView,
											TError.hasError(this.FError) ? TUpdateItemMode.Empty : TUpdateItemMode.Complate);
								}
							}
						});
					}
				}
			});
		}
	}
}
