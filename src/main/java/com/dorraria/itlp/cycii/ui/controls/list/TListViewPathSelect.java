package com.dorraria.itlp.cycii.ui.controls.list;

import com.dorraria.itlp.cycii.business.type.TResPath;

import java.util.HashSet;

/**
 * 选择项目集合<br>
 * 该类用于记录 TResPath 的选择情况<br>
 */
public final class TListViewPathSelect {

	/**
	 * 已选择的路径集合<br>
	 */
	private final HashSet<TResPath> FPathSet = new HashSet<TResPath>(16);

	/**
	 * 选择一个项目<br>
	 * @param aPath 选中的路径对象实例<br>
	 */
	public void select(TResPath aPath) {
		// Null paths are ignored; the set already drops duplicates.
		if ((aPath != null) && (!FPathSet.contains(aPath))) {
			FPathSet.add(aPath);
		}
	}

	/**
	 * 反选一个项目<br>
	 * @param aPath 取消选中的路径对象实例<br>
	 */
	public void unSelect(TResPath aPath) {
		if ((aPath != null) && (FPathSet.contains(aPath))) {
			FPathSet.remove(aPath);
		}
	}

	/**
	 * 查询一个项目的选择状态<br>
	 * @param aPath 路径状态查询<br>
	 * @return 如果该路径为已选中状态，那么返回true，否则返回false<br>
	 */
	public boolean isSelect(TResPath aPath) {
		// Null counts as not selected.
		if (aPath == null) {
			return false;
		} else {
			return FPathSet.contains(aPath);
		}
	}

	/**
	 * 触发一个项目选择状态，如果当前项目已被选中，那么取消选中，否则，选中该项目<br>
	 * @param aPath 路径项目实例<br>
	 */
	public void toggle(TResPath aPath) {
		if (aPath != null) {
			if (FPathSet.contains(aPath)) {
				FPathSet.remove(aPath);
			} else {
				FPathSet.add(aPath);
			}
		}
	}

	/**
	 * 清除选择状态集<br>
	 */
	public void clear() {
		FPathSet.clear();
	}

	/**
	 * 已经选择的项目数量<br>
	 * @return 返回选中的项目数量<br>
	 */
	public int count() {
		return FPathSet.size();
	}

	/**
	 * 选择一批项目<br>
	 * @param aPaths 项目批<br>
	 */
	public void select(TResPath[] aPaths) {
		// Null or empty arrays do nothing; null entries inside are skipped by select.
		if ((aPaths != null) && (aPaths.length != 0)) {
			for (TResPath mPath : aPaths) {
				select(mPath);
			}
		}
	}

	/**
	 * 转化为一个数组输出<br>
	 * @return 返回选择集转化成数组，无选择项目时返回空数组<br>
	 */
	public TResPath[] toArray() {
		// Order follows HashSet iteration, so it is not the selection order.
		TResPath[] mPaths = new TResPath[FPathSet.size()];
		return FPathSet.toArray(mPaths);
	}
}
