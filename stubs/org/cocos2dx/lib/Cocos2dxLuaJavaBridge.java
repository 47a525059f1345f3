/*
 * Stand-in for the cocos2d-x Lua bridge (the engine and its Lua state are not rebuilt here). Each
 * call that would reach a Lua global is printed and recorded, so a run can read what Lua would get.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	/** Every call as {function name, value}, oldest first. */
	public static final List<String[]> CALLS = new ArrayList<String[]>();

	public static synchronized int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		CALLS.add(new String[]{luaFunctionName, value});
		System.out.println("Lua " + luaFunctionName + "(" + value + ")");
		return 0;
	}
}
