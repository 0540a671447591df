package com.teldevex.utilities;

import com.teldevex.glObjects.glMeshContainer;

import java.util.concurrent.Callable;

/**
 * Generic callback interface (some calls will only require some arguments, but overloaded functions will take care of that)
 */
public class Callback<T> implements Callable<T> 
{
	public T call(){ return null; }
	public T call(int input){ return null; }
	public T call(glMeshContainer container, Common.glObjectData data){ return null; }
	public T call(Common.TouchEvent touchEvent){ return null; }
	public T call(int intInput, float floatInput) { return null; }
	public T call(int intInput, float[] floatInput) { return null; }
}
