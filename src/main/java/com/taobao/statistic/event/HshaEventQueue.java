/*
 * Each public tracking call is wrapped as an EventMessage, which carries an EventType and
 * positional arguments, and is put on an HshaQueue. The queue calls back into handle, which
 * switches on the type, converts the arguments with ValueConverter and calls the matching
 * EventTracker method. Page enter/leave and click calls also write a SecurityMatrixBridge trace on
 * the caller's thread as soon as they are called. flush, recover and reportLeftover act on the
 * queue itself. recover and handle share lastSize and recoverCount: handle clears them after each
 * dispatched message, while recover counts attempts and stops the queue once a limit is hit. Once
 * the queue is stopped, new messages are dropped without notice.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.SecurityMatrixBridge;
import com.taobao.statistic.core.ModuleBase;

import java.util.Date;
import java.util.Properties;

import org.usertrack.android.library.hsha.HshaHandler;
import org.usertrack.android.library.hsha.HshaQueue;
import org.usertrack.android.utils.TextUtil;
import org.usertrack.android.utils.ValueConverter;

/**
 * 半同步半异步队列器。
 * 
 */
public final class HshaEventQueue extends ModuleBase implements HshaHandler
{
		
	/**
	 * Built with this object as its handler, so each message put here is later passed to handle.
	 */
	private HshaQueue<EventMessage> queue = null;
	
	/**
	 * Receives every dispatched call; getTracker and addListener also reach it directly.
	 */
	private EventTracker tracker = null;
	
	/**
	 * Queue size recorded by the first recover after the last dispatched message; -1 means no size
	 * has been recorded yet.
	 */
	private int lastSize = -1;
	
	/**
	 * Number of recover calls since handle last dispatched a message; it picks the stop limit in
	 * recover.
	 */
	private int recoverCount = 0;
	
	/**
	 * Held by flush and recover so they never interleave; enqueue, handle and reportLeftover do
	 * not take it.
	 */
	private Object lock = new Object();

	/**
	 * 初始化内部成员。
	 */
	public HshaEventQueue(StatisticEngine engine)
	{
		super(engine);
		tracker = new EventTracker(engine);

		// Passing this as the handler is what routes queued messages into handle.
		queue = new HshaQueue<EventMessage>(this);
	}
	
	/**
	 * A null message, or any message while the queue is stopped, is discarded without logging, so
	 * callers cannot tell it was lost.
	 */
	private void enqueue(EventMessage message) {
		if(message != null && !queue.isStopped()) {
			queue.put(message);
		}
	}
	
	/**
	 * The label and Properties become arg1 and arg2, which handle's COMMIT_EVENT case reads back
	 * with asString and asProperties.
	 */
	public final void commitEventWithProperties(String label, Properties properties)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.COMMIT_EVENT);
		message.setArgs(label, properties);
		enqueue(message);
	}
	
	/**
	 * The fixed 1009 travels as arg2 and becomes the event id in the COMMIT_EVENT_2 case, where
	 * all four extra values are passed as null.
	 */
	public final void commitEvent(String key)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.COMMIT_EVENT_2);
		message.setArgs(key, Integer.valueOf(1009));
		enqueue(message);
	}
	
	/**
	 * arg is passed on to the tracker's commitEventWithValue unconverted, as a plain Object.
	 */
	public final void commitEventWithValue(String key, int eventId, Object arg)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.COMMIT_EVENT_3);
		message.setArgs(key, Integer.valueOf(eventId), arg);
		enqueue(message);
	}
	
	/**
	 * The kvs array is stored whole as arg6 and cast back to String[] in handle, so the three
	 * Object arguments keep their positions 3 to 5.
	 */
	public final void commitEventWithArgs(String key, int eventId, Object arg1, Object arg2, Object arg3, String... kvs)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.COMMIT_EVENT_6);
		message.setArgs(key, Integer.valueOf(eventId), arg1, arg2, arg3, kvs);
		enqueue(message);
	}
	
	/**
	 * Both strings are read back with asString in the SEARCH_KEYWORD case.
	 */
	public final void searchKeyword(final String pageName, final String keyword)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.SEARCH_KEYWORD);
		message.setArgs(pageName, keyword);
		enqueue(message);
	}
	
	/**
	 * The message is queued first, then the trace (code 2001) is written at once, so the trace can
	 * be written before the tracker has processed the page.
	 */
	public final void enterPageWithArgs(String key, String... kvs)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.ENTER_PAGE_2);
		message.setArgs(key, kvs);
		enqueue(message);
		
		SecurityMatrixBridge.getInstance().writeTrace(key, 2001, "", "", "", null);
	}
	
	/**
	 * The trailing null fills arg3, which the ENTER_PAGE_3 case casts to String[] and passes to
	 * enterPageFrom as null kvs.
	 */
	public final void enterPage(String pageName, String referPageName)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.ENTER_PAGE_3);
		message.setArgs(pageName, referPageName, null);
		enqueue(message);
		
		SecurityMatrixBridge.getInstance().writeTrace(pageName, 2001, "", "", "", null);
	}
	
	/**
	 * Same pattern as the enter methods, but the trace uses code 2002.
	 */
	public final void leavePage(String key, String... kvs)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.LEAVE_PAGE);
		message.setArgs(key, kvs);
		enqueue(message);
		
		SecurityMatrixBridge.getInstance().writeTrace(key, 2002, "", "", "", null);
	}
	
	/**
	 * The click is stored with Boolean false as arg3 and the kvs as arg4; the trace gets an empty
	 * page name, code 2101 and the label.
	 */
	public final void ctrlClicked(String pageName, String label, String... kv)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.CTRL_CLICKED_D_4);
		message.setArgs(pageName, label, Boolean.valueOf(false), kv);
		enqueue(message);
		
		SecurityMatrixBridge.getInstance().writeTrace("", 2101, label, "", "", kv);
	}
	
	/**
	 * Same as ctrlClicked without kvs: the trace receives null in place of the array.
	 */
	public final void ctrlClickedNoArgs(String pageName, String label)
	{
		EventMessage message = new EventMessage();
		message.setType(EventType.CTRL_CLICKED_D_3);
		message.setArgs(pageName, label, Boolean.valueOf(false));
		enqueue(message);
		
		SecurityMatrixBridge.getInstance().writeTrace("", 2101, label, "", "", null);
	}
	
	//--------------------------------------------------客户端操作专用接口--------------------------------------------------------
	
	/**
	 * 刷新内存缓存。
	 */
	public final void flush()
	{
		// Only when the queue is running; restart follows flush inside the same lock, so no
		// recover can run between the two calls.
		synchronized (lock) {
			if(!queue.isStopped()) {
				queue.flush();
				queue.restart();
			}
		}
	}

	/**
	 * 采集异常数据。
	 * 
	 * @param throwable 异常（未处理的异常）。
	 */
	public final void onCaughtException(final Throwable throwable)
	{
		// The throwable is the only argument; handle casts it back to Throwable.
		EventMessage message = new EventMessage();
		message.setType(EventType.ON_CAUGH_EXCEPTION);
		message.setArgs(throwable);
		enqueue(message);
	}
	
	public final void destroyPage(String pageName, String... kvs)
	{
		// The page name goes in arg1 and the kvs array in arg2.
		EventMessage message = new EventMessage();
		message.setType(EventType.DESTROY_PAGE);
		message.setArgs(pageName, kvs);
		enqueue(message);
	}
	
	public final void recover()
	{
		synchronized (lock) {
			if(!queue.isStopped()) {
				// The first recover after a dispatch records the current size as the baseline, and
				// later calls compare against that baseline rather than against the previous
				// call's size.
				if(lastSize == -1) {
					lastSize = queue.size();
				}
				recoverCount++;
				// Give up after 5 recoveries without a size change, or after 15 recoveries otherwise.
				if(queue.size() == lastSize) {
					if(recoverCount >= 5) {
						DebugLog.error(2, "RecoverHSHAQueue", "Exit By Max Recover Times Strategy[Not Change].");
						queue.stop();
						return;
					}
				}
				else if(recoverCount >= 15) {
					DebugLog.error(2, "RecoverHSHAQueue", "Exit By Max Recover Times Strategy[Change].");
					queue.stop();
					return;
				}

				// Each attempt that does not stop the queue is logged with its running count
				// before queue.recover runs.
				DebugLog.error(2, "RecoverHSHAQueue", "Times:" + recoverCount);
				queue.recover();
			}
		}
	}
	
	/**
	 * 半同步半异步，对象实例提交内容时执行方法。
	 * 
	 * @param obj 要处理的事件消息。
	 */
	@Override
	public final void handle(Object obj)
	{
		// The cast is outside the try, so an object of another type throws ClassCastException back
		// to the caller of handle instead of being logged.
		EventMessage message = (EventMessage)obj;
		try
		{
			// A null message is not dispatched, and the recovery counters are not reset.
			if (message != null)
			{
				EventType type = message.getType();
				
				// A null type makes the switch throw, which the catch logs; types with no case
				// fall to default and still reset the counters.
				switch (type)
				{
					case FORCE_UPLOAD:
						tracker.forceUpload(7);
						break;
					case COMMIT_EVENT:
						tracker.commitEvent(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asProperties(message.getArg2()));
						break;
					case COMMIT_EVENT_BEGIN:
						tracker.commitEventBegin(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asProperties(message.getArg2()));
						break;
					case COMMIT_EVENT_END:
						tracker.commitEventEnd(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asProperties(message.getArg2()));
						break;
					// COMMIT_EVENT_2 to COMMIT_EVENT_6 all call commitEventWithArgs. Each passes
					// as many trailing values as the message holds and null for the rest, up to
					// three values plus kvs.
					case COMMIT_EVENT_2:
						tracker.commitEventWithArgs(message.getDate(),
													ValueConverter.asString(message.getArg1()),
													ValueConverter.asInt(message.getArg2()),
													null, null, null, null);
						break;
					case COMMIT_EVENT_3:
						tracker.commitEventWithValue(message.getDate(),
													ValueConverter.asString(message.getArg1()),
													ValueConverter.asInt(message.getArg2()),
													message.getArg3());
						break;
					case COMMIT_EVENT_4:
						tracker.commitEventWithArgs(message.getDate(),
													ValueConverter.asString(message.getArg1()),
													ValueConverter.asInt(message.getArg2()),
													message.getArg3(),
													message.getArg4(),
													null, null);
						break;
					case COMMIT_EVENT_5:
						tracker.commitEventWithArgs(message.getDate(),
													ValueConverter.asString(message.getArg1()),
													ValueConverter.asInt(message.getArg2()),
													message.getArg3(),
													message.getArg4(),
													message.getArg5(),
													null);
						break;
					case COMMIT_EVENT_6:
						tracker.commitEventWithArgs(message.getDate(),
													ValueConverter.asString(message.getArg1()),
													ValueConverter.asInt(message.getArg2()),
													message.getArg3(),
													message.getArg4(),
													message.getArg5(),
													(String[])message.getArg6());
						break;
					// The COMMIT_EVENT_D_ cases work the same way on commitEventById, with the id
					// in arg1 and later args filling the slots in order.
					case COMMIT_EVENT_D_1:
						tracker.commitEventById(message.getDate(),
												ValueConverter.asInt(message.getArg1()),
												null, null, null, null);
						break;
					case COMMIT_EVENT_D_2:
						tracker.commitEventById(message.getDate(),
												ValueConverter.asInt(message.getArg1()),
												message.getArg2(),
												null, null, null);
						break;
					case COMMIT_EVENT_D_3:
						tracker.commitEventById(message.getDate(),
												ValueConverter.asInt(message.getArg1()),
												message.getArg2(),
												message.getArg3(),
												null, null);
						break;
					case COMMIT_EVENT_D_4:
						tracker.commitEventById(message.getDate(),
												ValueConverter.asInt(message.getArg1()),
												message.getArg2(),
												message.getArg3(),
												message.getArg4(),
												null);
						break;
					case COMMIT_EVENT_D_5:
						tracker.commitEventById(message.getDate(),
												ValueConverter.asInt(message.getArg1()),
												message.getArg2(),
												message.getArg3(),
												message.getArg4(),
												(String[])message.getArg5());
						break;
					case ENTER_PAGE_2:
						// arg2 must be a String[] or null; any other type throws
						// ClassCastException and is caught below.
						tracker.enterPage(message.getDate(), ValueConverter.asString(message.getArg1()), (String[])message.getArg2());
						break;
					case ENTER_PAGE_3:
						tracker.enterPageFrom(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											(String[])message.getArg3());
						break;
					case LEAVE_PAGE:
						tracker.leavePage(message.getDate(), ValueConverter.asString(message.getArg1()), (String[])message.getArg2());
						break;
					case DESTROY_PAGE:
					{
						message.getDate();
						String destroyedPageName = ValueConverter.asString(message.getArg1());
						message.getArg2();
						tracker.destroyPage(destroyedPageName);
						break;
					}
					case CREATE_PAGE:
						message.getDate();
						tracker.createPage(ValueConverter.asString(message.getArg1()), ValueConverter.asString(message.getArg2()));
						break;
					case DOWNLOAD_5:
						tracker.download(message.getDate(),
										ValueConverter.asString(message.getArg1()),
										ValueConverter.asString(message.getArg2()),
										ValueConverter.asLong(message.getArg3()),
										ValueConverter.asLong(message.getArg4()),
										null, null,
										ValueConverter.asBoolean(message.getArg5()));
						break;
					case DOWNLOAD_7:
						tracker.download(message.getDate(),
										ValueConverter.asString(message.getArg1()),
										ValueConverter.asString(message.getArg2()),
										ValueConverter.asLong(message.getArg3()),
										ValueConverter.asLong(message.getArg4()),
										ValueConverter.asString(message.getArg5()),
										ValueConverter.asString(message.getArg6()),
										ValueConverter.asBoolean(message.getArg7()));
						break;
					case UPDATE_SESSION_PROPERTIES:
						// A direct cast rather than asProperties, so a non-Properties arg1 throws
						// and is logged.
						tracker.updateSessionProperties((Properties) message.getArg1());
						break;
					case KEEP_KVS:
						tracker.keepKvs(ValueConverter.asString(message.getArg1()), (String[])message.getArg2());
						break;
					case UNKEEP_KVS:
						tracker.unkeepKvs(ValueConverter.asString(message.getArg1()), (String[])message.getArg2());
						break;
					case GO_BACK:
						tracker.goBack();
						break;
					case PUSH_ARRIVE:
						tracker.pushArrive(message.getDate(), ValueConverter.asString(message.getArg1()));
						break;
					case PUSH_DISPLAY:
						tracker.pushDisplay(message.getDate(), ValueConverter.asString(message.getArg1()));
						break;
					case PUSH_VIEW:
						tracker.pushView(message.getDate(), ValueConverter.asString(message.getArg1()));
						break;
					case TRADE:
						// A null or empty order id only logs an error. Otherwise it is committed
						// as a value under the fixed page name Page_Trade with id 8001.
						String bizOrderId = ValueConverter.asString(message.getArg1());
						if(!TextUtil.isEmpty(bizOrderId)) {
							tracker.commitEventWithValue(message.getDate(), "Page_Trade", 8001, bizOrderId);
						}
						else {
							DebugLog.error(1, "TradeInvalidException", "BizOrderID can not be empty.");
						}
						break;
					case SEARCH_KEYWORD:
						tracker.searchKeyword(message.getDate(), ValueConverter.asString(message.getArg1()), ValueConverter.asString(message.getArg2()));
						break;
					case PUT_KVS:
						tracker.putKvs(ValueConverter.asString(message.getArg1()), message.getArg2());
						break;
					case ON_CAUGH_EXCEPTION:
						tracker.onCaughtException((Throwable)message.getArg1());
						break;
					case WEIBO_SHARE:
						tracker.weiboShare(message.getDate(), ValueConverter.asString(message.getArg1()), ValueConverter.asString(message.getArg2()));
						break;
					case USER_REGISTER:
						tracker.userRegister(message.getDate(), ValueConverter.asString(message.getArg1()));
						break;
					case UPDATE_USER_ACCOUNT:
						message.getDate();
						tracker.updateUserAccount(ValueConverter.asString(message.getArg1()), ValueConverter.asString(message.getArg2()));
						break;
					case UPDATE_GPS_INFO:
						// Values are read first, then each check may break out of the switch
						// early, which still reaches the counter reset below.
						Date occurDate = message.getDate();
						String pageKeyOrPageName = ValueConverter.asString(message.getArg1());
						double longitude = ValueConverter.asDouble(message.getArg2());
						double latitude = ValueConverter.asDouble(message.getArg3());
						
						// Example: longitude -1.5 logs and commits nothing. With longitude 120.1,
						// latitude 30.2 and page name "Home", the values are committed with id
						// 1005.
						if(longitude < 0) {
							DebugLog.log(2, "UpdateGPSInfo", "Longitude not less than 0.");
							break;
						}
						
						if(latitude < 0) {
							DebugLog.log(2, "UpdateGPSInfo", "Latitude not less than 0.");
							break;
						}
						
						// An empty page key, or the single character "-", is rejected just like a
						// negative coordinate.
						if(TextUtil.isEmpty(pageKeyOrPageName) || pageKeyOrPageName.equals("-")) {
							DebugLog.log(2, "UpdateGPSInfo", "The pageKeyOrPageName can not be empty or '-'.");
							break;
						}
						
						// The coordinates are boxed into the first two extra slots of
						// commitEventWithArgs, and the remaining two are null.
						tracker.commitEventWithArgs(occurDate, pageKeyOrPageName, 1005, Double.valueOf(longitude), Double.valueOf(latitude), null, null);
						break;
					// The Q_ click and long-click cases take page, control and a third string,
					// plus kvs from arg5 when there are five args. The D_ cases take page and
					// label, plus kvs from arg4.
					case CTRL_CLICKED_Q_4:
						ValueConverter.asBoolean(message.getArg4());
						tracker.ctrlClicked(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											ValueConverter.asString(message.getArg3()),
											null);
										
						break;
					case CTRL_CLICKED_Q_5:
						ValueConverter.asBoolean(message.getArg4());
						tracker.ctrlClicked(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											ValueConverter.asString(message.getArg3()),
											(String[])message.getArg5());
						break;
					case CTRL_CLICKED_D_3:
						ValueConverter.asBoolean(message.getArg3());
						tracker.ctrlClickedByLabel(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()));
						break;
					case CTRL_CLICKED_D_4:
						ValueConverter.asBoolean(message.getArg3());
						tracker.ctrlClickedArgs(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											(String[])message.getArg4());
						break;
					case CTRL_LONG_CLICKED_Q_4:
						ValueConverter.asBoolean(message.getArg4());
						tracker.ctrlLongClicked(message.getDate(),
									ValueConverter.asString(message.getArg1()),
									ValueConverter.asString(message.getArg2()),
									ValueConverter.asString(message.getArg3()),
									null);
						break;
					case CTRL_LONG_CLICKED_Q_5:
						ValueConverter.asBoolean(message.getArg4());
						tracker.ctrlLongClicked(message.getDate(),
									ValueConverter.asString(message.getArg1()),
									ValueConverter.asString(message.getArg2()),
									ValueConverter.asString(message.getArg3()),
									(String[])message.getArg5());
						break;
					case CTRL_LONG_CLICKED_D_3:
						ValueConverter.asBoolean(message.getArg3());
						tracker.ctrlLongClickedByLabel(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()));
						break;
					case CTRL_LONG_CLICKED_D_4:
						ValueConverter.asBoolean(message.getArg3());
						tracker.ctrlLongClickedArgs(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											(String[])message.getArg4());
						break;
					// In the item-selected cases the index arrives as arg4 (Q_) or arg3 (D_) and
					// is converted with asInt.
					case ITEM_SELECTED_Q_5:
						ValueConverter.asBoolean(message.getArg5());
						tracker.itemSelected(message.getDate(),
										ValueConverter.asString(message.getArg1()),
										ValueConverter.asString(message.getArg2()),
										ValueConverter.asString(message.getArg3()),
										ValueConverter.asInt(message.getArg4()));
						break;
					case ITEM_SELECTED_Q_6:
						ValueConverter.asBoolean(message.getArg5());
						tracker.itemSelectedArgs(message.getDate(),
										ValueConverter.asString(message.getArg1()),
										ValueConverter.asString(message.getArg2()),
										ValueConverter.asString(message.getArg3()),
										ValueConverter.asInt(message.getArg4()),
										(String[])message.getArg6());
						break;
					case ITEM_SELECTED_D_4:
						ValueConverter.asBoolean(message.getArg4());
						tracker.itemSelectedByLabel(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											ValueConverter.asInt(message.getArg3()));
						break;
					case ITEM_SELECTED_D_5:
						ValueConverter.asBoolean(message.getArg4());
						tracker.itemSelectedByLabelArgs(message.getDate(),
											ValueConverter.asString(message.getArg1()),
											ValueConverter.asString(message.getArg2()),
											ValueConverter.asInt(message.getArg3()),
											(String[])message.getArg5());
						break;
					default:
						break;
				}
				
				// Reached after any non-null message is handled, including rejected TRADE and GPS
				// input, which tells recover the queue is moving again. An exception thrown during
				// dispatch skips this reset.
				lastSize = -1;
				recoverCount = 0;
			}
		}
		catch(Exception e)
		{	
			// Only the exception message is logged, and nothing is rethrown to the queue.
			DebugLog.error(2, "HSHAQueue-Error", e.getMessage());
		}
	}
	
    /**
     * Calls made on the returned tracker bypass the queue and run on the caller's thread.
     */
    public final EventTracker getTracker() {
		return tracker;
	}

	/**
	 * The listener is registered with the tracker directly, without going through the queue.
	 */
	public final void addListener(EventListener listener)
    {
    	tracker.addListener(listener);
    }
    
    /**
     * Stops the queue first, so enqueue accepts nothing more, and then logs how many messages are
     * still waiting, if any.
     */
    public final void reportLeftover()
    {
    	// A second call finds the queue stopped and does nothing, so the leftover count is
    	// reported only by the first call.
    	if (!queue.isStopped())
    	{
    		queue.stop();
    		
    		int s = queue.size();
    		
    		if (s > 0)
    			DebugLog.error(1, "Buried event is not dispatched.", "(Size:" + s + ")Please be attention and check(Whether uninitialized).");
    	}
    }

}
