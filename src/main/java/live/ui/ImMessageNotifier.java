/*
 * A single shared TIM message listener that passes each batch of new messages, as the List, to its
 * Observable observers.
 */
package live.ui;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

public class ImMessageNotifier extends Observable implements TIMMessageListener {

	//全局唯一的实例
	private static volatile ImMessageNotifier instance = null;

	private String eventName = "MessageEvent";//事件名称

	//单实例
	public static ImMessageNotifier getInstance(){
		if (instance == null){
			synchronized (ImMessageNotifier.class){
				if (instance == null){
					instance = new ImMessageNotifier();
				}
			}
		}
		return instance;
	}

	private ImMessageNotifier(){ }

	//收到消息返回
	@Override
	public boolean onNewMessages(List<TIMMessage> list) {
		// notifyObservers does nothing unless the changed flag is set first.
		this.setChanged();
		this.notifyObservers(list);
		return false;
	}
}
