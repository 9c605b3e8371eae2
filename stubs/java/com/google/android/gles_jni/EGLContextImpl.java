/*
 * Stand-in for the device's EGL context (com.google.android.gles_jni.EGLContextImpl of
 * android.jar, which needs the platform's native GL library). Its GL is a GL10 that does nothing.
 * It comes before android-all on the class path and is loaded by the application class loader,
 * beside javax.microedition.khronos.egl: nothing in the app names it.
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;
    private GL gl;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    /** A GL10 whose calls do nothing and return zero, false or null. */
    @Override
    public synchronized GL getGL() {
        if (gl == null) {
            gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            Class type = method.getReturnType();
                            if (method.getName().equals("equals")) {
                                return proxy == args[0];
                            } else if (method.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            } else if (method.getName().equals("toString")) {
                                return "GL10 stand-in";
                            } else if (type == boolean.class) {
                                return false;
                            } else if (type == int.class) {
                                return 0;
                            } else if (type == float.class) {
                                return 0f;
                            } else if (type == long.class) {
                                return 0L;
                            }
                            return null;
                        }
                    });
        }
        return gl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
