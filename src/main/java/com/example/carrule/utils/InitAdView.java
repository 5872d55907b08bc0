/*
 * Builds an advertising view on a background thread and hands it back through a Handler to the
 * thread that created this object, where the registered listener receives it. The caller
 * constructs the object, optionally sets a listener, then calls start(). The Handler is the only
 * link between the worker thread and the listener, and the AdView travels as the message payload.
 * Both the keywords and the ad place id are fixed inside the thread.
 */
package com.example.carrule.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class InitAdView{
	private Context context;
	private AdViewLoadListener listener=null;
	
	//初始化广告线程操作句柄
	private Handler adViewHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The listener is read when the message is delivered, not when start() runs, so one
			// set after start() but before delivery still gets the view; with no listener the view
			// is dropped.
			if(listener!=null)listener.AdViewLoadComplete((AdView)msg.obj);
		}
	};
	
	//初始化广告线程
	private class LoadAdThread extends Thread{
		/**
		 * This is the outer Handler passed in by start(), so the message is handled on the looper
		 * that Handler was bound to when InitAdView was constructed.
		 */
		private Handler handler;
		public LoadAdThread(Handler handler){
			this.handler=handler;
		}
		@Override
		public void run() {
			super.run();
			// 设置广告关键词
			AdSettings.setKey(new String[]{"baidu", "中国"});
			// 广告位ID
			String adPlaceID = "YOUR_AD_PLACE_ID";
			//new一个广告API对象
			final AdView adView = new AdView(context, adPlaceID);
			// 广告事件不做处理
			adView.setListener(new AdViewListener() {

				@Override
				public void onAdSwitch() {
				}

				@Override
				public void onAdShow(JSONObject info) {
				}

				@Override
				public void onAdReady(AdView adView) {
				}

				@Override
				public void onAdFailed(String reason) {
				}

				@Override
				public void onAdClick(JSONObject info) {
				}
			});
			//封装消息
			Message m=Message.obtain();
			// The AdView is carried as msg.obj and cast back to AdView in handleMessage, so only
			// AdView objects may be sent through this Handler.
			m.obj=adView;
			//发送消息
			handler.sendMessage(m);
		}
		
	}
	
	//初始化对象
	public InitAdView(Context context){
		// The context is stored here and used later on the worker thread to construct the AdView.
		this.context=context;
	}
	
	//设置监听器
	public void setListener(AdViewLoadListener listener){
		this.listener=listener;
	}
	
	//开始工作
	public void start(){
		// Each call starts a new thread and builds a new AdView, so calling start() twice delivers
		// two views to the listener.
		new LoadAdThread(adViewHandler).start();
	}
	
	//对外回调接口
	public interface AdViewLoadListener{
		public void AdViewLoadComplete(AdView adView);
	}

}
