/*
 * Runs IProgress jobs one at a time on a dedicated background thread and hands each finished job
 * back to the thread that created the queue for completion(). A reference count keeps the thread
 * alive. createQueue holds one reference, and each execProgress adds one that its completion step
 * releases. The thread quits once releaseQueue and all outstanding completions bring the count to
 * zero.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Only one progress can be executed at a moment for per-queue<br>
 * And multiple the queues can exist as need.
 */
public final class TProgressQueue {
	public static TProgressQueue createQueue() {
		TProgressQueue mResult = new TProgressQueue();
		mResult.addRef();
		return mResult;
	}
	
	public static void releaseQueue(TProgressQueue aQueue) {
		if (aQueue != null) {
			aQueue.releaseRef();
		}
	}
	
	public void execProgress(IProgress aProgress) {
		if (aProgress == null) {
			throw new RuntimeException(); // Invalid parameter
		}
		// The reference is taken before the message is sent, so the completion's release on the
		// other thread cannot run first and drop the count to zero early.
		Message mMessage = FBackgroundHandler.obtainMessage(MessageWhat_executing, aProgress);
		addRef();
		mMessage.sendToTarget();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	TProgressQueue() {
		FHandlerThread.start();
		// getLooper blocks until the thread started just above has prepared its looper.
		FBackgroundHandler = new TInternalHandler(FHandlerThread.getLooper());
	}
	
	private static synchronized String incCountAndGetName() {
		FCount = FCount + 1;
		return "TProgressQueue-" + FCount;
	}
	
	private synchronized void addRef() {
		FRefCount = FRefCount + 1;
	}
	
	/**
	 * Quits only at zero, e.g. createQueue (1), two execProgress calls (3), releaseQueue (2), then
	 * two completions (1, then 0) end the thread.
	 */
	private synchronized void releaseRef() {
		FRefCount = FRefCount - 1;
		if (FRefCount == 0) {
			FHandlerThread.quit();
		}
	}
	
	private static int FCount = 0;
	private int FRefCount; // this queue instance ref-count
	private final Handler FBackgroundHandler; 
	/**
	 * Built without a looper, so it binds to the looper of the thread constructing the queue;
	 * every completion() runs on that thread.
	 */
	private final Handler FUiHandler = new TInternalHandler();
	private final HandlerThread FHandlerThread;
	{ 
		// Each queue's thread gets a distinct name from the shared counter, e.g.
		// "TProgressQueue-3" for the third queue created.
		FHandlerThread = new HandlerThread(incCountAndGetName());
	}
	
	private static final int MessageWhat_executing = 1;
	private static final int MessageWhat_completion = 2;
	
	private final class TInternalHandler extends Handler {
		public TInternalHandler() {
		}
		
		public TInternalHandler(Looper aLooper) {
			super(aLooper);
		}

		@Override
		public void handleMessage(Message aMsg) {
			switch (aMsg.what) {
			case MessageWhat_executing:
				IProgress mProgress = (IProgress)aMsg.obj;
				try {
					// The finally posts completion even when executing throws, so the reference
					// taken in execProgress is still released.
					mProgress.executing(FUiHandler);
				} finally {
					// completion
					Message mMessage = FUiHandler.obtainMessage(MessageWhat_completion, mProgress);
					mMessage.sendToTarget();
				}
				break;
			case MessageWhat_completion:
				IProgress mProgress1 = (IProgress)aMsg.obj;
				try {
					mProgress1.completion();
				} finally {
					// Releasing in finally keeps the count correct even if completion() throws.
					releaseRef();
				}
				break;
			default:
				break;
			}
		}
	}
}
