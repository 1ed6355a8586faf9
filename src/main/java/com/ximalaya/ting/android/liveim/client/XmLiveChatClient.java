/*
 * Acts as a service locator for the live chat SDK. Service interfaces are mapped by name to
 * implementation classes, created lazily by reflection through a Context constructor, and cached
 * as one instance each. The constructor registers the chat-room and mic services by class name,
 * skipping either if its class cannot be found, and registers the connect manager directly.
 * getService first creates the shared connection service, then wires each new service to it and to
 * the media uploader, so the logger and uploader reach only services created after they are set.
 */
package com.ximalaya.ting.android.liveim.client;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.im.base.http.base.BaseCall;
import com.ximalaya.ting.android.liveim.base.ConnectManagerService;
import com.ximalaya.ting.android.liveim.base.IBindConnectionService;
import com.ximalaya.ting.android.liveim.base.IClientService;
import com.ximalaya.ting.android.liveim.base.IConnectManagerService;
import com.ximalaya.ting.android.liveim.base.IUploadService;
import com.ximalaya.ting.android.liveim.base.uploader.IMediaUploader;
import com.ximalaya.ting.android.liveim.lib.ImConnectLogger;
import com.ximalaya.ting.android.liveim.lib.ImDevEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import okhttp3.Interceptor;

/**
 * Client客户端，管理Service的生命周期。<br>
 * 1、提供有效的Service接口列表；<br>
 * 2、管理Service与连接管理Service关联；<br>
 * 3、管理Service可能需要的其他资源，如上传控制等；
 */
public final class XmLiveChatClient implements IXmChatClient {
	public static final String TAG = "XmLiveChatClient";

	private Context mAppContext;
	/** Service实例的缓存 **/
	private ArrayMap<String, IClientService> mServiceInstanceCache = new ArrayMap<>();
	/** Service类型缓存 **/
	private ArrayMap<String, Class<? extends IClientService>> mServiceClassCache =
			new ArrayMap<>();
	/** 连接服务模块 */
	private IClientService mConnectService;
	/** 媒体上传器 */
	private IMediaUploader mMediaUploader;
	// 日志输出
	private ImConnectLogger mConnectLogger;

	public XmLiveChatClient(Context appContext) {
		try {
			// The class is looked up by name at runtime. If either class is missing, the exception
			// is printed and that service stays unregistered.
			registerClass(
					Class.forName("com.ximalaya.ting.android.liveim.chatroom.IChatRoomService"),
					(Class<? extends IClientService>) Class
							.forName("com.ximalaya.ting.android.liveim.chatroom.ChatRoomService"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			registerClass(Class.forName("com.ximalaya.ting.android.liveim.mic.IMicService"),
						  (Class<? extends IClientService>) Class.forName("com.ximalaya.ting.android.liveim.mic.MicServiceImpl"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The connect manager can be created only through initConnectService, because getService
		// rejects requests for it.
		registerClass(IConnectManagerService.class, ConnectManagerService.class);

		// The context is set before any instance can be built, since construction happens only
		// inside instanceService.
		this.mAppContext = appContext;
	}

	/**
	 * 在Client中，注册Service
	 */
	private void registerClass(Class serviceClass,
							   Class<? extends IClientService> serviceInstance) {
		// A null implementation is ignored. The key is the interface's full name, so getService
		// must be called with that same interface.
		if (mServiceClassCache != null && serviceInstance != null) {
			mServiceClassCache.put(serviceClass.getName(), serviceInstance);
		}
	}

	/**
	 * 初始化连接服务
	 */
	private void initConnectService() {
		if (mConnectService == null) {
			mConnectService = instanceService(IConnectManagerService.class);
			// The logger is applied only here, when the connection service is created, so a logger
			// set later never reaches it.
			if (mConnectService != null && mConnectLogger != null) {
				((IConnectManagerService) mConnectService).setLogger(mConnectLogger);
			}
		}
	}

	/**
	 * 在Client中,统一获取Service
	 */
	@Override
	public <T extends IClientService> T getService(Class<T> serviceClass) {
		if (serviceClass == null || mServiceClassCache == null) {
			return null;
		}

		if (serviceClass == IConnectManagerService.class) {
			// Callers cannot fetch the connection service itself; it is used only internally and
			// bound to other services.
			throw new RuntimeException("not support for IConnectManagerService");
		}

		// 初始化连接服务
		if (mConnectService == null) {
			// The connection service must exist before a new service is created, so that the
			// service can be bound to it below.
			initConnectService();
		}

		// 单例缓存获取Service
		T realService = (T) mServiceInstanceCache.get(serviceClass.getName());
		// Each interface name maps to a single cached instance that is reused on later calls.
		if (realService != null) {
			return realService;
		}

		// 缓存不存在，说明未实例化，直接进入创建流程
		T service = instanceService(serviceClass);
		// An unregistered interface or a failed reflection call yields null and caches nothing, so
		// a later call tries again.
		if (service == null) {
			return null;
		}

		// 将缓存存入
		mServiceInstanceCache.put(serviceClass.getName(), service);

		// 创建完毕后，将连接服务绑定
		if (mConnectService != null && service instanceof IBindConnectionService) {
			((IBindConnectionService) service).bindConnectionService(mConnectService);
		}
		// 媒体上传器
		if (mMediaUploader != null && service instanceof IUploadService) {
			((IUploadService) service).setUploader(mMediaUploader);
		}
		return service;
	}

	/**
	 * 通过反射调用注册类的Context构造方法实例化Service
	 */
	private <T extends IClientService> T instanceService(
			Class<T> serviceClass) {
		if (serviceClass == null || mServiceClassCache == null) {
			return null;
		}

		T service = null;
		Class serviceInstance = mServiceClassCache.get(serviceClass.getName());
		if (serviceInstance != null) {
			try {
				// Implementations must declare a constructor that takes one Context, and
				// setAccessible lets it be non-public. The listed reflection failures are printed
				// and leave the result null.
				Constructor constructor = serviceInstance.getDeclaredConstructor(Context.class);
				constructor.setAccessible(true);
				service = (T) constructor.newInstance(mAppContext);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return service;
	}

	/**
	 * 设置媒体上传器
	 */
	public void setMediaUploader(IMediaUploader mediaUploader) {
		// Only services created after this call get the uploader; services already cached are not
		// updated.
		mMediaUploader = mediaUploader;
	}

	/**
	 * Im连接日志输出监控
	 */
	public void setConnectLogger(ImConnectLogger logger) {
		// Takes effect only if set before getService first creates the connection service.
		mConnectLogger = logger;
	}

	/**
	 * 添加HttpDns调度
	 */
	public synchronized void addHttpDnsInterceptor(Interceptor interceptor) {
		if (interceptor != null) {
			// The interceptor is added to the shared BaseCall instance, so it applies to calls
			// made through that instance, not just to this client.
			BaseCall.getInstanse().addInterceptor(interceptor);
		}
	}

	/**
	 * Static and independent of any client instance: debug and non-debug each pass a fixed code to
	 * ImDevEnvironment.
	 */
	public static void switchDevelopEnvironment(boolean isDebug) {
		if (isDebug) {
			ImDevEnvironment.switchDevelopEnvironment(4);
		} else {
			ImDevEnvironment.switchDevelopEnvironment(1);
		}
	}
}
