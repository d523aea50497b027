/*
 * Loads images on one background worker thread and delivers the results through callbacks.
 * loadImageAsyn queues a task keyed by URL, and the worker takes tasks in FIFO order. For each
 * task, PicHelper returns a local PNG file, downloading it through TCyCenterSever only when that
 * file does not exist yet. The worker then posts the task to a Handler, so the callback runs on
 * the thread that created the loader. Cached files are named by the uppercase MD5 hex of the URL
 * inside the database manager's picture directory. taskQueue and isRunning are shared between
 * callers and the worker through lock.
 */
package com.dorraria.itlp.cycii.business;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.dorraria.itlp.cycii.business.database.TDatabaseManager;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提供异步的图片加载功能
 *
 */
public class TAsynImageLoader {
	/**
	 * 回调接口TAsynImageLoader.ImageCallback
	 *
	 */
	public static interface ImageCallback{
		/**
		 * 图片加载完成后，调用此方法。<br>
		 * 在此方法中可以使用ImageView显示图片
		 * @param arg	传入loadImageAsyn方法的参数
		 * @param path	加载完成的图片的本地绝对路径
		 * @param error	错误信息
		 */
		public void loadImage(Object arg, String path, TError error);
	}
	
	private static TAsynImageLoader FInstance;

	/**
	 * Monitor that guards taskQueue and that the worker waits on when it is paused or has nothing
	 * to do.
	 */
	private Object lock=new Object();
	private Handler handler;
	/**
	 * While false, the worker takes no new tasks. lock() clears it; unlock() and reset() set it
	 * and wake the worker.
	 */
	private boolean isRunning;
	private Runnable runnable;

	class Task{
		String url;
		Object arg;
		ImageCallback callback;
		String path;
		TError error;
		
		/**
		 * Two tasks are equal when their URLs match. A second request for a URL that is still
		 * queued is therefore dropped by contains(), even if its arg or callback differ.
		 */
		@Override
		public boolean equals(Object o){
			Task task=(Task)o;
			return task.url.equals(url);
		}
	}
	private List<Task> taskQueue;

	@SuppressLint("HandlerLeak")
	private TAsynImageLoader(){
		taskQueue = new ArrayList<TAsynImageLoader.Task>();
		// A Handler built without a Looper binds to the constructing thread's looper. The first
		// instance() call must happen on a looper thread, and every callback runs on that thread.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				Task task=(Task)msg.obj;
				if(task.callback!=null){
					task.callback.loadImage(task.arg, task.path, task.error);
				}
			};
		};
		runnable=new Runnable() {
			@Override
			public void run() {
				Task task;
				
				while(true){
					//获取下一个任务
					while(isRunning){
						synchronized (lock) {
							if(taskQueue.size()==0){
								break;
							}
							task=taskQueue.remove(0);
						}
						
						TError aError = new TError();
						TError.makeOk(aError);
						// On failure the path stays null and aError carries the error, and the
						// callback still receives both.
						task.path = PicHelper.getBitmapPathFromUrl(task.url, aError);
						task.error = aError;
						
						if(handler!=null){
							Message msg=handler.obtainMessage();
							msg.obj=task;
							handler.sendMessage(msg);
						}
					}
					
					synchronized (lock) {
						try {
							// The check runs under the same lock that loadImageAsyn holds while
							// adding, so a task queued just after the drain loop ends is seen here
							// rather than slept past.
							if(!isRunning || taskQueue.size()==0){
								lock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		// The worker thread starts with the constructor, so the first instance() call spawns it,
		// and it loops for the life of the process.
		isRunning = true;
		new Thread(runnable).start();
	}
	
	/**
	 * The first call constructs the loader and starts its worker. Later calls return that same
	 * object.
	 */
	public final static TAsynImageLoader instance(){
		if(FInstance == null){
			FInstance = new TAsynImageLoader();
		}
		return FInstance;
	}

	/**
	 * 清空任务队列并解锁加载线程
	 */
	public void reset(){
		// Pending tasks are discarded and their callbacks never fire. The worker is then marked
		// running and woken.
		synchronized (lock) {
			taskQueue.clear();
			isRunning = true;
			lock.notifyAll();
		}
	}
	
	/**
	 * 锁加载线程
	 */
	public void lock(){
		// Only clears the flag. The worker finishes the task in progress, leaves the drain loop
		// and waits on lock.
		isRunning = false;
	}
	
	/**
	 * 解锁加载线程
	 */
	public void unlock(){
		// The flag is set before notifying, so the woken worker sees it as running and does not
		// wait again.
		isRunning = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * 异步加载图片<br>
	 * @param url	待加载的图片的URL地址
	 * @param arg	回调参数
	 * @param callback	回调函数
	 */
	public void loadImageAsyn(String url, Object arg, ImageCallback callback){
		Task task=new Task();
		task.url=url;
		task.arg=arg;
		task.callback=callback;
		synchronized (lock) {
			// Uses Task.equals, which compares URLs, so only the first pending request for a URL
			// gets a callback.
			if(!taskQueue.contains(task)){
				taskQueue.add(task);
				lock.notify();
			}
		}
	}
	
	static class PicHelper {
		static String getBitmapPathFromUrl(String url, TError aError){
			String s = null;
			File f = getFileByUrl(url);
			try{
				// An existing file is reused without downloading again, so a cached image is never
				// refreshed here.
				if(!f.exists())
				{
					Bitmap bitmap = TCyCenterSever.instance().getImageBitmap(url, aError);
				
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					try{
						// PNG is lossless, so the quality argument of 100 does not change the
						// output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
					}finally{
						fOut.close();
					}
					bitmap.recycle();
				}
				
				s = f.getPath();
			}catch(Exception ex){
				// A partially written file is removed so that the next request retries the
				// download instead of reusing a broken cache entry.
				if(f.exists()){
					f.delete();
				}
				TError.makeError(aError, TErrorCode.InnerError, null, ex);
			}
			return s;
		}
	}
	
	static class MD5{  
	    static String getMD5(String instr){  
	        String s = null;  
	        char hexDigits[] = {  
	                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  
	                'a', 'b', 'c', 'd', 'e', 'f' };  
	        try {  
	            MessageDigest md = MessageDigest.getInstance("MD5");  
	            md.update( instr.getBytes());  
	            byte tmp[] = md.digest();  
	            // The 16-byte digest becomes 32 hex characters, high nibble first. For example,
	            // byte 0x3A gives '3' then 'a', which is uppercased later to "3A".
	            char str[] = new char[16 * 2];  
	            int k = 0;  
	            for (int i = 0; i < 16; i++) {  
	                byte byte0 = tmp[i];  
	                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
	                str[k++] = hexDigits[byte0 & 0xf];  
	            }  
	            s = new String(str).toUpperCase(Locale.getDefault());   
	              
	        } catch (Exception e) {    
	        }  
	        return s;  
	    }  
	}
	
	public static File getFileByUrl(String url){
		// The cache name is the 32-character uppercase MD5 of the URL plus ".png", so the same URL
		// always maps to the same file.
		String fileName = String.format("%s.png", MD5.getMD5(url));
		File f = new File(TDatabaseManager.instance().PicDirectory(), fileName);
		return f;
	}
}
