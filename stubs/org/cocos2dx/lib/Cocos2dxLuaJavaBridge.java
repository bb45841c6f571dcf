// Stand-in for the cocos2d-x engine's Java-to-Lua bridge (native engine and Lua VM not rebuilt).
// It keeps each (Lua function, value) that reached the game.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String[]> calls = new ArrayList<String[]>();

	/**
	 * Returns 0 and runs no Lua, unlike the engine's native method, which calls the named Lua
	 * global function.
	 */
	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		calls.add(new String[] {luaFunctionName, value});
		return 0;
	}
}
