/*
 * Captures one class and its getName value at construction. Requested names are compared with that
 * binary name, so nested classes must be asked for in the Outer$Inner form.
 */
package com.dianping.horai.base.mapimodel;

/**
 * 简单加载器：请求的类名与给定class相同时直接返回该class，其余交给父类加载
 */
public class SingleClassLoader extends ClassLoader {

  private final Class cl;

  private final String className;

  public SingleClassLoader(final Class cl) {
    this.cl = cl;
    this.className = cl.getName();
  }

  @Override
  public Class<?> loadClass(final String name) throws ClassNotFoundException {
    if (className.equals(name)) {
      return cl;
    }
    return super.loadClass(name);
  }
}
