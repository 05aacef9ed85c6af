/*
 * Looks up implementation class names registered per interface name and instantiates them by
 * reflection. init fills a static two-level map, from interface name to key to class name, first
 * from getServicesMap and, if that leaves it empty, from an asset file; a volatile flag marks
 * success so later calls skip reloading. load and asyncLoad trigger init lazily through the stored
 * application context, so setContext, asyncInit or init must run first. asyncLoad runs load on one
 * shared background thread and delivers the results on the caller's looper.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceLoader {

    /**
     * Receives the objects built by asyncLoad, on the looper of the thread that requested them.
     */
    public interface Callback<T> {
        void onLoad(List<T> objects);
    }

    /**
     * Receives init and instantiation failures, which init and load report here rather than throw.
     */
    public interface OnErrorListener {
        void onError(Throwable exception);
    }

    /**
     * Maps interface name to a map of key to implementation class name; it stays null until some
     * source yields at least one entry.
     */
    private static Map<String, Map<String, String>> servicesMap;

    private static HandlerThread sHandlerThread;
    private static Handler sHandler;

    private static final String SERVICE_FILE_NAME = "serviceloader/services";

    /**
     * Volatile so readers outside the synchronized init see a finished load; it is set only after
     * servicesMap has been filled.
     */
    private static volatile boolean loadServices;

    private static Context appContext;

    /**
     * Replaced by every init call, including calls that return early because loading already
     * succeeded.
     */
    private static OnErrorListener errorListener;

    /**
     * Counts init calls that reach the loading step and is quoted in error messages to tell
     * retries apart.
     */
    private static int initTime = 0;

    public static boolean isInited(){
        return loadServices;
    }

    public static void setContext(Context context){
        if(context != null && context.getApplicationContext() != null){
            appContext = context.getApplicationContext();
        }
    }

    public static Map<String, Map<String, String>> servicesMap(){
        // Loads lazily when nothing is loaded yet and a context was set; without a context the
        // result is an empty map.
        if(!isInited() && appContext != null){
            init(appContext, errorListener);
        }

        // Copies both map levels, so callers can edit the result without touching the shared map.
        Map<String, Map<String, String>> subClassMap = new HashMap<>();
        if(servicesMap != null && !servicesMap.isEmpty()){
            for (Map.Entry<String, Map<String, String>> entry : servicesMap.entrySet()) {
                String interfaceName = entry.getKey();
                Map<String, String> subClassPairMap = new HashMap<>();
                if(entry.getValue() != null){
                    subClassPairMap.putAll(entry.getValue());
                }
                subClassMap.put(interfaceName, subClassPairMap);
            }
        }

        return subClassMap;
    }

    public static void asyncInit(final Context context, final OnErrorListener listener) {
        // The context is stored before the thread starts, so a load on another thread can call
        // init itself; because init is synchronized, that call waits for this one and then returns
        // early.
        appContext = context.getApplicationContext();

        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                init(context, listener);
            }
        });
        initThread.start();
    }

    public static synchronized void init(Context context, OnErrorListener listener) {

        errorListener = listener;
        // Once loading has succeeded this returns at once; a failed load leaves the flag false, so
        // the next call retries.
        if (loadServices) {
            return;
        }

        appContext = context.getApplicationContext();
        long startTime = System.currentTimeMillis();
        initTime++;
        // Clears what an earlier failed attempt left behind before refilling.
        if(servicesMap != null && !servicesMap.isEmpty()){
            servicesMap.clear();
        }

        try {
            getServicesMap();
        } catch (Throwable e) {
            if(errorListener != null){
                errorListener.onError(
                    new RuntimeException("ServiceLoader init error from inserted map, init time : " + initTime, e)
                );
            }
            e.printStackTrace();
        }

        // A filled map from getServicesMap wins, and the asset file is not read.
        if(servicesMap != null && !servicesMap.isEmpty()){
            loadServices = true;
            long currTime = System.currentTimeMillis();
            Log.i("ServiceLoader","init succeeded from inserted map, cost time: " + (currTime - startTime) + " ms");
            return;
        }

        InputStream inputStream;
        try {
            inputStream = appContext.getAssets().open(SERVICE_FILE_NAME);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line has the form interface:[key,class][key,class]; a line with no colon,
                // more than one colon, or an empty side is skipped.
                String[] arr = line.split(":");
                if (arr.length != 2 || TextUtils.isEmpty(arr[0]) || TextUtils.isEmpty(arr[1])) {
                    continue;
                }
                // Splitting on "[", "][" and "]" turns "[k1,a.A][k2,a.B]" into "", "k1,a.A" and
                // "k2,a.B"; the empty leading piece is skipped below.
                String[] cls = arr[1].split("\\[|\\]\\[|\\]");
                Map<String, String> classesMap = new HashMap<>(cls.length);
                for (String className : cls) {
                    if (!TextUtils.isEmpty(className)) {
                        String[] subClses = className.split(",");
                        // A piece must be exactly key,class; when a key repeats within a line, the
                        // last class wins.
                        if (subClses.length == 2 && !TextUtils.isEmpty(subClses[0]) && !TextUtils.isEmpty(subClses[1])) {
                            classesMap.put(subClses[0], subClses[1]);
                        }
                    }
                }
                if(!classesMap.isEmpty()){
                    if (servicesMap == null) {
                        servicesMap = new HashMap<>();
                    }
                    // When an interface appears on more than one line, the later line's map
                    // replaces the earlier one.
                    servicesMap.put(arr[0], classesMap);
                }

            }
            loadServices = true;
            long currTime = System.currentTimeMillis();
            Log.i("ServiceLoader","init succeeded from assets, cost time: " + (currTime - startTime) + " ms");
        } catch (Throwable e) {
            if(errorListener != null){
                errorListener.onError(
                    new RuntimeException("ServiceLoader init error from assets, init time : " + initTime, e
                ));
            }
            // An exception partway through leaves servicesMap holding the lines parsed so far but
            // keeps the flag false, so the next init clears the map and reads it again.
            loadServices = false;
        }
    }

    private static void getServicesMap(){
        //实现自动load servicesMap, 例如字节码插桩自动生成静态类
    }

    /**
     * Returns new instances of the classes registered for service: all of them when key is empty,
     * otherwise only the one under key. A class that cannot be built is left out, so the list can
     * be shorter than the registrations or empty.
     */
    public static <T> List<T> load(Class<T> service, String key, Object... parameter) {

        if(service == null){
            return Collections.emptyList();
        }

        if(!loadServices){
            // Relies on appContext having been set, because init reads the application context
            // from it.
            init(appContext, errorListener);
        }

        if(servicesMap == null || servicesMap.isEmpty()){
            if(errorListener != null){
                errorListener.onError(new RuntimeException("load (" + service.getName() + ", " + key + ") service error, serviceMap is empty"));
            }
            return Collections.emptyList();
        }

        Map<String, String> stringStringMap = servicesMap.get(service.getName());
        if (stringStringMap == null || stringStringMap.isEmpty()) {
            return Collections.emptyList();
        }

        Collection<String> serviceSilenceCalsses;
        if (TextUtils.isEmpty(key)) {
            serviceSilenceCalsses = stringStringMap.values();
        } else {
            // An unknown key gives a singleton holding null, which the empty check in the loop
            // skips, so the result is an empty list.
            serviceSilenceCalsses = Collections.singleton(stringStringMap.get(key));
        }


        if (serviceSilenceCalsses == null) {
            return Collections.emptyList();
        }

        ArrayList<T> list = new ArrayList<T>(serviceSilenceCalsses.size());
        Class serviceClazz;
        T object;
        ClassLoader classLoader = appContext.getClassLoader();
        for (String silenceService : serviceSilenceCalsses) {
            if (TextUtils.isEmpty(silenceService)) {
                continue;
            }

            // With no arguments, each class needs an accessible no-argument constructor.
            if (parameter.length == 0) {
                object = null;
                try {
                    serviceClazz = classLoader.loadClass(silenceService);
                    object = (T) serviceClazz.newInstance();
                    list.add(object);
                } catch (Throwable e) {
                    if(errorListener != null) {
                        errorListener.onError(new RuntimeException("appContext.getClassLoader().loadClass(" + silenceService + ").newInstance() error", e));
                    }
                }

            } else {

                Throwable error = null;
                Class[] parameterTypes = new Class[parameter.length];
                for (int i = 0; i < parameter.length; i++) {
                    // Matching uses each argument's runtime class, so arguments must be non-null;
                    // getClass on a null argument throws NullPointerException outside any try and
                    // propagates out of load.
                    parameterTypes[i] = parameter[i].getClass();
                }

                object = null;
                try {
                    Constructor[] constructors = classLoader.loadClass(silenceService).getConstructors();
                    // Scans the public constructors of the same arity whose declared types accept
                    // each argument's class, and builds the object when the check passes the last
                    // argument; if several constructors match, the last one scanned wins.
                    for (Constructor c : constructors) {
                        Class[] types = c.getParameterTypes();
                        if (parameterTypes.length == types.length) {
                            int i;
                            for (i = 0; i < parameterTypes.length; i++) {
                                if (!types[i].isAssignableFrom(parameterTypes[i])) {
                                    break;
                                }
                                if (i == parameterTypes.length - 1) {
                                    object = (T) classLoader.loadClass(silenceService).getConstructor(types).newInstance(parameter);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    error = e;
                }

                // 如果没有找到对应的构造函数，判断是否存在基本数据类型参数，如果存在则将对应的类类型转换为对应的基本数据类型对应的class，再重新尝试一次
                if(object == null){
                    boolean isFundamental = false;
                    for (int i = 0; i < parameter.length; i++) {
                        final Class paramterClazz = parameterTypes[i];
                        try {
                            // Boxed types expose a static TYPE field that holds their primitive
                            // class, so Integer.TYPE is int.class; other classes throw here and
                            // stay unchanged. For example, with load(S.class, "k", 5) the first
                            // pass sees Integer, which a constructor S(int) rejects, and the retry
                            // matches it using int.class.
                            final Class typeField = (Class) paramterClazz.getField("TYPE").get(null);
                            if(typeField == null){
                                continue;
                            }

                            if (!typeField.isPrimitive()){
                                continue;
                            }

                            try{
                                parameterTypes[i] = typeField;
                            } catch (Throwable ignored) {
                            }
                            isFundamental = true;
                        }catch (Throwable ignored) {
                        }
                    }

                    // The retry runs only when at least one argument was boxed, and any error it
                    // raises is dropped.
                    if(isFundamental){
                        try {
                            Constructor[] constructors = classLoader.loadClass(silenceService).getConstructors();
                            for (Constructor c : constructors) {
                                Class[] types = c.getParameterTypes();
                                if (parameterTypes.length == types.length) {
                                    int i;
                                    for (i = 0; i < parameterTypes.length; i++) {
                                        if (!types[i].isAssignableFrom(parameterTypes[i])) {
                                            break;
                                        }
                                        if (i == parameterTypes.length - 1) {
                                            object = (T) classLoader.loadClass(silenceService).getConstructor(types).newInstance(parameter);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }

                if (object == null) {
                    // Only an exception from the first pass is reported; if no constructor matched
                    // and nothing threw, the class is skipped silently.
                    if (errorListener != null && error != null) {
                        errorListener.onError(new RuntimeException("appContext.getClassLoader().loadClass(" + silenceService + ").newInstance() error", error));
                    }
                } else {
                    list.add(object);
                }
            }
        }

        return list;
    }


    public static synchronized <T> void asyncLoad(final Class<T> service, final String key, final Callback<T> callback, final Object... parameter) {

        // The callback is delivered through a Handler on the calling thread's looper, so a thread
        // without a looper is refused.
        if(Looper.myLooper() == null){
            throw new RuntimeException("Thread lacks looper!");
        }

        // One background thread is created on first use and reused by later calls; because the
        // method is synchronized, concurrent first calls still create only one thread.
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("service_loader");
            sHandlerThread.start();
        }

        if (sHandler == null) {
            // getLooper waits until the new thread has its looper ready.
            sHandler = new Handler(sHandlerThread.getLooper());
        }

        if (sHandler == null) {
            return;
        }

        final Handler handler = new Handler();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // load runs on the background thread, and its result is then posted back to the
                // caller's looper.
                final List<T> objects = load(service, key, parameter);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoad(objects);
                    }
                });
            }
        });
    }
}
