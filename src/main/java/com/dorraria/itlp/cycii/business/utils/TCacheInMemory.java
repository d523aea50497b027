package com.dorraria.itlp.cycii.business.utils;

import java.util.ArrayList;

/**
 * 内存缓存表
 */
public class TCacheInMemory<T>{
	
	private int FMaxSize = 100;
	
	/** 缓存列表 */
	private final ArrayList<TCache<T>> FCacheList;
	
	/** 构造函数 */
	public TCacheInMemory(){
		FMaxSize = 0;
		FCacheList = new ArrayList<TCache<T>>();
	}
	
	/**
	 * 构造函数
	 * @param aMax 最大数量，0不限制
	 */
	public TCacheInMemory(int aMax){
		FMaxSize = aMax;
		FCacheList = new ArrayList<TCache<T>>(FMaxSize);
	}
	
	/**
	 * 获取指定键值的缓存的存储顺序值
	 * @param aId 键值
	 * @return 结果0以上，没找到-1
	 */
	private int indexOf(String aId){
		if(TBizUtils.isEmptyString(aId)){
			return -1;
		}
		int mCount = FCacheList.size();
		for(int i = 0; i < mCount; i++){
			if(aId.equals(FCacheList.get(i).Id)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 设置缓存
	 * @param aId 键值
	 * @param aObj 对象
	 */
	public synchronized void put(String aId, T aObj){
		if(TBizUtils.isEmptyString(aId)){
			return;
		}
		int mIndex = indexOf(aId);
		if(mIndex != -1){
			FCacheList.get(mIndex).Obj = aObj;
		}else{
			if(FMaxSize > 0){
				if(FCacheList.size() >= FMaxSize){
					FCacheList.remove(0);
				}
			}
			TCache<T> mCache = new TCache<T>(aId, aObj);
			FCacheList.add(mCache);
		}
	}
	
	/**
	 * 获取缓存
	 * @param aId 键值
	 * @return 结果
	 */
	public synchronized T get(String aId){
		int mIndex = indexOf(aId);
		if(mIndex == -1){
			return null;
		}else{
			return FCacheList.get(mIndex).Obj;
		}
	}
	
	/**
	 * 是否存在指定键值的缓存
	 * @param aId 键值
	 * @return 操作结果
	 */
	public synchronized boolean isExists(String aId){
		return indexOf(aId) > -1;
	}
	
	/**
	 * 移除缓存
	 * @param aId 键值
	 */
	public synchronized void remove(String aId){
		int mIndex = indexOf(aId);
		if(mIndex != -1){
			FCacheList.remove(mIndex);
		}
	}
	
	/** 清空 */
	public synchronized void clear(){
		FCacheList.clear();
	}
	
	/**
	 * 缓存
	 * @param <T> 数据类型
	 */
	private static final class TCache<T>{
		
		/** 唯一键值 */
		public final String Id;
		
		/** 内容 */
		public T Obj;
		
		/**
		 * 构造函数
		 * @param aId 唯一键值
		 * @param aObj 内容
		 */
		public TCache(String aId, T aObj){
			Id = aId;
			Obj = aObj;
		}
		
	}
	
}
